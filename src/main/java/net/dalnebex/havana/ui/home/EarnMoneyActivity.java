/*
 * Fetches the signed-in user's point summary once when the screen opens and shows it as totals per
 * earning source plus expandable per-item lists. onCreate binds every view, wires a tap toggle for
 * each section, then sends a PointsRequest built from the stored email and password and shows a
 * loading dialog. The response arrives through onSuccess, which dismisses the dialog, parses the
 * JSON string with Gson, fills the totals and hands each detail list to a show method. Each show
 * method attaches an adapter and then calls setListViewHeight, so every list is sized to show all
 * of its rows.
 */
package net.dalnebex.havana.ui.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.view.TopView;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.request.HttpRequestSender;
import net.dalnebex.havanacore.request.PointsRequest;
import net.dalnebex.havanacore.response.AdsPointDetail;
import net.dalnebex.havanacore.response.MyPagePointsResponse;
import net.dalnebex.havanacore.response.UsedPointDetail;

/**
 * Implements the request listener callbacks inherited through BaseActivity; only onSuccess is
 * overridden here, and it handles only PointsRequest results.
 */
public class EarnMoneyActivity extends BaseActivity {

	/**
	 * Created in onCreate with this activity as its listener, so its results come back through
	 * onSuccess.
	 */
	HttpRequestSender requestManager;
	/**
	 * Used only in onSuccess to turn the raw response string into a MyPagePointsResponse.
	 */
	Gson gson;

	TextView balancePointsView;
	TextView totalPointsView;
	TextView promotionPointsView;
	TextView displayPointsView;
	TextView installPointsView;
	TextView executionPointsView;
	TextView videoPointsView;
	TextView actionPointsView;
	TextView recommendationPointsView;
	TextView recommendeePointView;
	TextView recommenderPointView;
	TextView signupPointView;
	TextView eventPointView;
	TextView checkinPointView;
	TextView usedPointsView;

	// Detail list
	ListView installPointList;
	ListView executionPointList;
	ListView videoPointList;
	ListView actionPointList;
	ListView usedPointList;

	// Detail list
	View installPointsDaysLimitLayout;
	/**
	 * The days-limit views are shown and hidden together with the matching detail list by the
	 * section toggles.
	 */
	View executionPointsDaysLimitLayout;
	View videoPointsDaysLimitLayout;
	View actionPointsDaysLimitLayout;
	View usedPointsDaysLimitLayout;

	/**
	 * Each arrow switches between the up and down images to mirror whether its section is
	 * expanded.
	 */
	ImageView installPointsArrow;
	ImageView executionPointsArrow;
	ImageView videoPointsArrow;
	ImageView actionPointsArrow;
	ImageView recommendationPointsArrow;
	ImageView usedPointsArrow;

	/**
	 * Expandable block holding the recommendee, recommender, signup, event and checkin breakdown;
	 * it has no list of its own.
	 */
	View recommendationPointSubLayout;

	// List item
	private ArrayList<AdsPointDetail> installItems;
	/**
	 * The four ad lists are set by the show methods; each PointDetailAdapter keeps its own
	 * reference to the list it was built with.
	 */
	private ArrayList<AdsPointDetail> executionItems;
	private ArrayList<AdsPointDetail> videoItems;
	private ArrayList<AdsPointDetail> actionItems;
	/**
	 * UsedPointAdapter reads this field directly rather than holding its own reference, so
	 * assigning a new list here changes what an already attached adapter reports.
	 */
	private ArrayList<UsedPointDetail> usedItems;

	/**
	 * All view lookups must finish before the request is sent, because onSuccess writes straight
	 * into these fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_earn_money);

		((TopView) findViewById(R.id.topview)).setTitle(getString(R.string.title_activity_earn_money));
		((TopView) findViewById(R.id.topview)).setBackBtnAction(null);

		/*
		 * Layout
		 */
		balancePointsView = (TextView) findViewById(R.id.balance_points);
		totalPointsView = (TextView) findViewById(R.id.total_points);
		promotionPointsView = (TextView) findViewById(R.id.promotion_points);
		displayPointsView = (TextView) findViewById(R.id.display_points);

		installPointsView = (TextView) findViewById(R.id.install_points);
		executionPointsView = (TextView) findViewById(R.id.execution_points);
		videoPointsView = (TextView) findViewById(R.id.video_points);
		actionPointsView = (TextView) findViewById(R.id.action_points);

		recommendationPointsView = (TextView) findViewById(R.id.recommendation_points);
		recommendeePointView = (TextView) findViewById(R.id.recommendee_point);
		recommenderPointView = (TextView) findViewById(R.id.recommender_point);
		signupPointView = (TextView) findViewById(R.id.signup_point);
		eventPointView = (TextView) findViewById(R.id.event_point);

		usedPointsView = (TextView) findViewById(R.id.used_points);

		checkinPointView = (TextView) findViewById(R.id.checkin_point);

		// Detail list
		installPointList = (ListView) findViewById(R.id.install_point_list);
		executionPointList = (ListView) findViewById(R.id.execution_point_list);
		videoPointList = (ListView) findViewById(R.id.video_point_list);
		actionPointList = (ListView) findViewById(R.id.action_point_list);
		usedPointList = (ListView) findViewById(R.id.used_point_list);

		// Detail list
		installPointsDaysLimitLayout = findViewById(R.id.install_points_days_limit_layout);
		executionPointsDaysLimitLayout = findViewById(R.id.execution_points_days_limit_layout);
		videoPointsDaysLimitLayout = findViewById(R.id.video_points_days_limit_layout);
		actionPointsDaysLimitLayout = findViewById(R.id.action_points_days_limit_layout);
		usedPointsDaysLimitLayout = findViewById(R.id.used_points_days_limit_layout);

		installPointsArrow = (ImageView) findViewById(R.id.install_points_arrow);
		executionPointsArrow = (ImageView) findViewById(R.id.execution_points_arrow);
		videoPointsArrow = (ImageView) findViewById(R.id.video_points_arrow);
		actionPointsArrow = (ImageView) findViewById(R.id.action_points_arrow);
		recommendationPointsArrow = (ImageView) findViewById(R.id.recommendation_points_arrow);
		usedPointsArrow = (ImageView) findViewById(R.id.used_points_arrow);

		// The list's own visibility is the toggle state: GONE expands, and any other value
		// (VISIBLE or INVISIBLE) collapses the list, its days-limit header and its arrow together.
		// The execution, video, action and used sections below repeat the same pattern.
		findViewById(R.id.install_points_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (installPointList.getVisibility() == View.GONE) {
					installPointsDaysLimitLayout.setVisibility(View.VISIBLE);
					installPointList.setVisibility(View.VISIBLE);
					installPointsArrow.setImageResource(R.drawable.arrow_yellow_up);
				} else {
					installPointsDaysLimitLayout.setVisibility(View.GONE);
					installPointList.setVisibility(View.GONE);
					installPointsArrow.setImageResource(R.drawable.arrow_yellow_down);
				}
			}
		});
		findViewById(R.id.execution_points_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (executionPointList.getVisibility() == View.GONE) {
					executionPointsDaysLimitLayout.setVisibility(View.VISIBLE);
					executionPointList.setVisibility(View.VISIBLE);
					executionPointsArrow.setImageResource(R.drawable.arrow_yellow_up);
				} else {
					executionPointsDaysLimitLayout.setVisibility(View.GONE);
					executionPointList.setVisibility(View.GONE);
					executionPointsArrow.setImageResource(R.drawable.arrow_yellow_down);
				}
			}
		});
		findViewById(R.id.video_points_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (videoPointList.getVisibility() == View.GONE) {
					videoPointsDaysLimitLayout.setVisibility(View.VISIBLE);
					videoPointList.setVisibility(View.VISIBLE);
					videoPointsArrow.setImageResource(R.drawable.arrow_yellow_up);
				} else {
					videoPointsDaysLimitLayout.setVisibility(View.GONE);
					videoPointList.setVisibility(View.GONE);
					videoPointsArrow.setImageResource(R.drawable.arrow_yellow_down);
				}
			}
		});
		findViewById(R.id.action_points_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (actionPointList.getVisibility() == View.GONE) {
					actionPointsDaysLimitLayout.setVisibility(View.VISIBLE);
					actionPointList.setVisibility(View.VISIBLE);
					actionPointsArrow.setImageResource(R.drawable.arrow_yellow_up);
				} else {
					actionPointsDaysLimitLayout.setVisibility(View.GONE);
					actionPointList.setVisibility(View.GONE);
					actionPointsArrow.setImageResource(R.drawable.arrow_yellow_down);
				}
			}
		});

		// Sub points
		recommendationPointSubLayout = findViewById(R.id.recommendataion_point_sub_layout);
		// Toggles only the sub-layout and arrow; unlike the other sections there is no list or
		// days-limit view to switch.
		findViewById(R.id.recommendataion_point_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (recommendationPointSubLayout.getVisibility() == View.GONE) {
					recommendationPointSubLayout.setVisibility(View.VISIBLE);
					recommendationPointsArrow.setImageResource(R.drawable.arrow_yellow_up);
				} else {
					recommendationPointSubLayout.setVisibility(View.GONE);
					recommendationPointsArrow.setImageResource(R.drawable.arrow_yellow_down);
				}
			}
		});
		
		findViewById(R.id.used_points_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (usedPointList.getVisibility() == View.GONE) {
					usedPointsDaysLimitLayout.setVisibility(View.VISIBLE);
					usedPointList.setVisibility(View.VISIBLE);
					usedPointsArrow.setImageResource(R.drawable.arrow_yellow_up);
				} else {
					usedPointsDaysLimitLayout.setVisibility(View.GONE);
					usedPointList.setVisibility(View.GONE);
					usedPointsArrow.setImageResource(R.drawable.arrow_yellow_down);
				}
			}
		});

		// The listener must be set before send so that the result can reach onSuccess.
		requestManager = new HttpRequestSender();
		requestManager.setListener(this);
		gson = new Gson();

		PointsRequest pointsRequestBody = new PointsRequest();
		// Credentials come from AppPreferences, where they were stored earlier in the app; they
		// are copied into the request body as they are.
		pointsRequestBody.setUserId(AppPreferences.getEmail(EarnMoneyActivity.this));
		pointsRequestBody.setPassword(AppPreferences.getPassword(EarnMoneyActivity.this));
		// The request's own URL is passed with a true flag before sending; the flag's meaning
		// lives in HttpRequestSender.
		requestManager.setUrl(pointsRequestBody.getUrl(), true);
		requestManager.send(pointsRequestBody);

		// The dialog is shown after send is called and is dismissed at the top of onSuccess.
		showLoadingDialogWithTitle("loading");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Dismisses the dialog before anything else, so it closes even when the request body is not a
	 * PointsRequest and nothing else is done.
	 */
	@Override
	public void onSuccess(Object requestBody, Object response) {
		dismissProgressDialog();
		if (requestBody instanceof PointsRequest) {
			// The response is cast to String, so the sender must deliver the raw JSON text for
			// this request type.
			MyPagePointsResponse res = gson.fromJson((String) response, MyPagePointsResponse.class);
			balancePointsView.setText(HavanaUtils.formatNumberString(res.getCurrentPoint()));
			totalPointsView.setText(HavanaUtils.formatNumberString(res.getTotalPoint()) + " " + getString(R.string.point_unit));
			promotionPointsView.setText(HavanaUtils.formatNumberString(res.getAdsPromotionPointTotal()) + " " + getString(R.string.point_unit));
			displayPointsView.setText(HavanaUtils.formatNumberString(res.getAdsDisplayPointTotal()) + " " + getString(R.string.point_unit));
			installPointsView.setText(HavanaUtils.formatNumberString(res.getAdsInstallPointTotal()) + " " + getString(R.string.point_unit));
			executionPointsView.setText(HavanaUtils.formatNumberString(res.getAdsExecPointTotal()) + " " + getString(R.string.point_unit));
			videoPointsView.setText(HavanaUtils.formatNumberString(res.getAdsVideoPointTotal()) + " " + getString(R.string.point_unit));
			actionPointsView.setText(HavanaUtils.formatNumberString(res.getAdsActPointTotal()) + " " + getString(R.string.point_unit));
			// The recommendation row shows the event point total, and the five rows below break it
			// down from the nested event detail object.
			recommendationPointsView.setText(HavanaUtils.formatNumberString(res.getEventPointTotal()) + " " + getString(R.string.point_unit));
			recommendeePointView.setText(HavanaUtils.formatNumberString(res.getEventPointDetail().getRecommendeePoint()) + " " + getString(R.string.point_unit));
			recommenderPointView.setText(HavanaUtils.formatNumberString(res.getEventPointDetail().getRecommenderPoint()) + " " + getString(R.string.point_unit));
			signupPointView.setText(HavanaUtils.formatNumberString(res.getEventPointDetail().getSignupPoint()) + " " + getString(R.string.point_unit));
			eventPointView.setText(HavanaUtils.formatNumberString(res.getEventPointDetail().getEventPoint()) + " " + getString(R.string.point_unit));
			checkinPointView.setText(HavanaUtils.formatNumberString(res.getEventPointDetail().getCheckinPoint()) + " " + getString(R.string.point_unit));

			usedPointsView.setText(HavanaUtils.formatNumberString(res.getUsedPointTotal()) + " " + getString(R.string.point_unit));

			// Every detail list is rebuilt with a fresh adapter on each successful response,
			// replacing whatever was shown before.
			showInstallPoints(res.getAdsInstallPointDetail());
			showExecutionPoints(res.getAdsExecPointDetail());
			showVideoPoints(res.getAdsVideoPointDetail());
			showActionPoints(res.getAdsActPointDetail());
			showUsedPoints(res.getUsedPointDetail());
		}
	}

	/**
	 * Stores the list, wraps it in a new adapter, and then resizes the ListView; sizing must come
	 * after setAdapter because setListViewHeight measures rows through the attached adapter.
	 */
	public void showInstallPoints(ArrayList<AdsPointDetail> res) {
		installItems = res;
		PointDetailAdapter adapter = new PointDetailAdapter(installItems);
		installPointList.setAdapter(adapter);
		setListViewHeight(installPointList);
	}

	public void showExecutionPoints(ArrayList<AdsPointDetail> res) {
		executionItems = res;
		PointDetailAdapter adapter = new PointDetailAdapter(executionItems);
		executionPointList.setAdapter(adapter);
		setListViewHeight(executionPointList);
	}

	public void showVideoPoints(ArrayList<AdsPointDetail> res) {
		videoItems = res;
		PointDetailAdapter adapter = new PointDetailAdapter(videoItems);
		videoPointList.setAdapter(adapter);
		setListViewHeight(videoPointList);
	}

	public void showActionPoints(ArrayList<AdsPointDetail> res) {
		actionItems = res;
		PointDetailAdapter adapter = new PointDetailAdapter(actionItems);
		actionPointList.setAdapter(adapter);
		setListViewHeight(actionPointList);
	}

	/**
	 * UsedPointAdapter takes no argument and reads usedItems itself, so the field must be assigned
	 * before the adapter is attached.
	 */
	public void showUsedPoints(ArrayList<UsedPointDetail> res) {
		usedItems = res;
		UsedPointAdapter adapter = new UsedPointAdapter();
		usedPointList.setAdapter(adapter);
		setListViewHeight(usedPointList);
	}

	/**
	 * Sets the ListView's height to the sum of all row heights plus dividers, so every row is laid
	 * out at once instead of scrolling inside the list. It does nothing when no adapter is
	 * attached.
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {

			int totalHeight = 0;
			View listItem = null;
			// Uses the list's current width in UNSPECIFIED mode, so rows are measured without a
			// width limit; before the first layout pass, getWidth returns 0.
			int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
			for (int i = 0; i < listAdapter.getCount(); i++) {
				// Passes the previous row back as convertView; the adapters in this class inflate
				// a new row every time, so each call still yields a separate view.
				listItem = listAdapter.getView(i, listItem, listView);
				// Only the first row gets explicit layout params, with a wrap-content height,
				// before it is measured.
				if (i == 0) {
					listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
				}

				// An UNSPECIFIED height lets each row report its full natural height.
				listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Dividers sit only between rows. For example, three rows of 40 px with a 2 px divider
			// give 120 + 2 × 2 = 124 px; an empty adapter gives 0 + 0 = 0, because max keeps the
			// divider count from going negative.
			params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
			listView.requestLayout();
		}
	}

	/**
	 * Shows one ad-point entry per row, with its title and amount followed by the point unit.
	 */
	class PointDetailAdapter extends BaseAdapter {
		ArrayList<AdsPointDetail> items;

		public PointDetailAdapter(ArrayList<AdsPointDetail> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Out-of-range positions return the given convertView unchanged, which may be null.
			if (position < 0 || position >= items.size())
				return convertView;

			AdsPointDetail item = items.get(position);

			// Inflates a fresh row without a parent, so the row's root layout params come from
			// setListViewHeight or the ListView rather than from the XML.
			convertView = View.inflate(EarnMoneyActivity.this, R.layout.activity_home_earn_money_point_detail_list_item, null);

			TextView titleTextView = (TextView) convertView.findViewById(R.id.ad_point_list_item_tite);
			TextView pointTextView = (TextView) convertView.findViewById(R.id.ad_point_list_item_point);

			// The row title comes from getTitle, and the value returned here is not shown.
			formatTitle(item.getAdType());
			titleTextView.setText(item.getTitle());
			pointTextView.setText(HavanaUtils.formatNumberString(item.getAmount()) + " " + getString(R.string.point_unit));
			return convertView;
		}

		private String formatTitle(String title) {
			return title;
		}
	}

	/**
	 * Shows spent points using the same row layout as the ad lists, with the entry's type as the
	 * title.
	 */
	class UsedPointAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the outer usedItems field on every call, so the count follows that field
			// rather than a snapshot.
			return usedItems.size();
		}

		@Override
		public Object getItem(int position) {
			return usedItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Bounds are checked against the current usedItems, matching getCount.
			if (position < 0 || position >= usedItems.size())
				return convertView;

			UsedPointDetail item = usedItems.get(position);

			convertView = View.inflate(EarnMoneyActivity.this, R.layout.activity_home_earn_money_point_detail_list_item, null);

			TextView titleTextView = (TextView) convertView.findViewById(R.id.ad_point_list_item_tite);
			TextView pointTextView = (TextView) convertView.findViewById(R.id.ad_point_list_item_point);

			// Unlike PointDetailAdapter, the type string passes through formatTitle and becomes
			// the displayed title.
			titleTextView.setText(formatTitle(item.getType()));
			pointTextView.setText(HavanaUtils.formatNumberString(item.getAmount()) + " " + getString(R.string.point_unit));
			return convertView;
		}

		private String formatTitle(String title) {
			return title;
		}
	}
}
