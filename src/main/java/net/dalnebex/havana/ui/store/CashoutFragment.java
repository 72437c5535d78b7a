/*
 * Loads the list of redeem channels, shows it in a CashoutListView, and routes taps on active
 * channels to the matching screen. On view creation it either sends a RequestRedeems through its
 * own HttpRequestSender or, when HavanaUtils.isTenMinuteRefreshDue is false, parses the JSON that
 * the last successful request stored in AppPreferences. Both paths end in handleResponse, which
 * fills the list and notifies the RefreshListener. The error and failure callbacks notify it too,
 * so the host hears back whether the load worked or not.
 */
package net.dalnebex.havana.ui.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.request.HttpRequestSender;
import net.dalnebex.havanacore.request.RequestRedeems;
import net.dalnebex.havanacore.request.ResultListener;
import net.dalnebex.havanacore.response.RedeemChannelItem;
import net.dalnebex.havanacore.response.RedeemChannelListResponse;
import com.b.a.a.util.DialogUtil;
import com.b.a.a.util.LogUtil;

/**
 * Fragment showing the list of cashout channels.
 */
public class CashoutFragment extends Fragment implements CashoutListView.OnItemClickListener, ResultListener {
	
	private static final String TAG = "StoreCashoutFragment";

	CashoutListView listView;
	private HttpRequestSender sender;
	private Context context;

	/**
	 * Same list object handed to the adapter in handleResponse, so the index a click reports
	 * addresses it directly. It is null until the first response is handled.
	 */
	ArrayList<RedeemChannelItem> items;
	private RefreshListener refreshListener;

	/**
	 * Returns a new instance of this fragment.
	 */
	public static CashoutFragment newInstance() {
		Bundle args = new Bundle();
		CashoutFragment fragment = new CashoutFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getArguments();
		context = getContext();
		listView = new CashoutListView(context, this);
		
		// The sender reports back to this fragment through the ResultListener methods below.
		sender = new HttpRequestSender();
		sender.setJsonMode(true);
		sender.setListener(this);
		// The server is asked only when the refresh is due; otherwise the stored JSON is reused
		// without any network call.
		if (HavanaUtils.isTenMinuteRefreshDue(context)) {
			RequestRedeems request = new RequestRedeems();
			request.setUserId(AppPreferences.getEmail(context));
			sender.setUrl(request.getUrl(), false);
			sender.send(request);
		} else {
			String json = AppPreferences.getRedeemChannelResponse(context);
			handleResponse(json);
		}
		return listView;
	}
	
	@Override
	public void onResume() {
		// Re-read on every resume, so the history button reflects a withdrawal count that changed
		// while another screen was open.
		listView.updateRedeemVisibility();
		super.onResume();
	}
	
	@Override
	public void onItemClick(int position) {
		// position is the item index from CashoutAdapter, not an adapter position, so no header
		// offset is subtracted here. Taps on channels whose status is not ACTIVE do nothing.
		RedeemChannelItem item = items.get(position);
		if (CashoutListView.ACTIVE.equals(item.getStatus())) {
			if (CashoutListView.TRUEMONEY.equals(item.getMid())) {
				Intent intent = new Intent(context, TrueMoneyCashoutListActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(context, AdyimStoreActivity.class);
				intent.putExtra("title", item.getTitle());
				// parameter
	            StringBuilder params = new StringBuilder();
				// The landing URL gets the query ?id=...&pwd=...&udid=...&mid=... appended. The
				// first three values are URL-encoded as UTF-8, while mid is appended as is.
				try {
	                params.append( "?id="+URLEncoder.encode(AppPreferences.getEmail(context), "UTF-8") );
	                params.append( "&pwd="+URLEncoder.encode(AppPreferences.getPassword(context), "UTF-8") );
	                params.append( "&udid="+URLEncoder.encode(AppPreferences.getAdId(context), "UTF-8") );
	                params.append( "&mid="+item.getMid() );
	                
				} catch (UnsupportedEncodingException e) {
	                // On this exception params keeps whatever was appended before it, and the URL
	                // is still built from that partial query.
	                e.printStackTrace();
	                LogUtil.logError(TAG + " UnsupportedEncodingException");
	                LogUtil.logRootError(TAG + " UnsupportedEncodingException");
	                LogUtil.logRootError("id = "+AppPreferences.getEmail(context));
	                LogUtil.logRootError("udid = "+AppPreferences.getAdId(context));
				}
				String url = item.getLanding()+params.toString();
				intent.putExtra("url", url);
				// the full url carries the password, so only the landing page is logged
				LogUtil.logError(item.getLanding());
				startActivity(intent);
			}
		}
	}

	@Override
	public void onSuccess(Object requestObj, Object response) {
		// The response can arrive after the fragment has been detached. Without a context there is
		// nothing to store or show, so it is dropped.
		if (getContext() == null) {
			return;
		}
		if (requestObj instanceof RequestRedeems) {
			String json = (String) response;
			// Time and body are saved before parsing; this is what lets a later onCreateView skip
			// the request and read this JSON back.
			long currentTime = System.currentTimeMillis();
			AppPreferences.setLatestUpdateTimeRedeemChannelList(context, currentTime);
			AppPreferences.setRedeemChannelResponse(context, json);
			handleResponse(json);
		}
	}
	
	private void handleResponse(String json) {
		// The listener fires before parsing, so StoreFragment hides its loading view as the list
		// is being filled.
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
		// Gson maps the whole body to RedeemChannelListResponse, which supplies both the header
		// image URL and the channel list.
		RedeemChannelListResponse response = new Gson().fromJson(json, RedeemChannelListResponse.class);
		listView.loadHeaderImage(response.getRedeemImgUrl());
		items = response.getItems();
		listView.setList(items);
	}
	
	

	@Override
	public void onError(int errorCode, String errorMsg) {
		// A server error shows its message, while a transport failure below shows the force-update
		// dialog instead. Both still notify the listener so the loading view does not stay up.
		DialogUtil.showMessage(context, errorMsg);
		LogUtil.logDebug("onRequestInfoFail errorCode = "+errorCode+", errorMsg = "+ errorMsg);
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	@Override
	public void onFailure(int errorCode, String responseStr) {
		HavanaUtils.showForceUpdateDialog(context, false);
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}
	
	/**
	 * The listener is read at each callback, so it must be set before the load answers.
	 * StoreFragment sets it right after newInstance.
	 */
	public void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}
	
	public interface RefreshListener {
		public void onRefresh();
	}
}
