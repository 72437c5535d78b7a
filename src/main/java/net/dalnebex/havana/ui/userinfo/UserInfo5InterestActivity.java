/*
 * Fifth survey screen: it shows the interest tiles in a three-column grid and shows the complete
 * button only while at least one tile is selected. On click it combines the selected names with
 * the UserInfoData passed in by the earlier screens and the stored credentials, sends them as a
 * RequestSetMyInfo through the inherited client, and shows a spinner. On success the same answers
 * are saved to AppPreferences and the complete screen starts with a copy of this screen's intent,
 * so its extras carry forward. On error the spinner is hidden and the base class handles the rest.
 */
package net.dalnebex.havana.ui.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.b.a.a.util.LogUtil;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.request.RequestSetMyInfo;
import net.dalnebex.havanacore.response.RewardPointResponse;

public class UserInfo5InterestActivity extends UserInfoBaseActivity {

    protected RecyclerView interestRecyclerView;
    protected UserInfoInterestAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * The four arrays are parallel: index i in each describes one tile, so they must keep the same
     * length and order. The names are what gets sent to the server, and the labels are the text
     * shown on the tiles.
     */
    protected String[] interestNames = {"Game", "Automobile", "Shopping", "Fashion/Beauty", "Entertainment", "Finance",
            "Travel", "IT/Electronics/Telecom", "Sports/Leisure", "Baby/Kid", "Food", "Interior/Living", };
    protected String[] interestLabels = {"เกม", "รถยนต์", "ช้อปปิ้ง", "แฟชั่น / ความงาม", "บันเทิง", "การเงิน", "ท่องเที่ยว", "IT / อิเล็คทรอนิกส์ / มือถือ",
            "กีฬา / สันทนาการ", "แม่และเด็ก", "อาหาร", "ตกแต่ง /ที่อยู่อาศัย",};

    protected int[] selectedIconIds = {R.drawable.userinfo_game_selected, R.drawable.userinfo_automobile_selected, R.drawable.userinfo_shopping_selected,
            R.drawable.userinfo_fashion_selected, R.drawable.userinfo_entertain_selected, R.drawable.userinfo_finance_selected, R.drawable.userinfo_travel_selected,
            R.drawable.userinfo_it_selected, R.drawable.userinfo_sports_selected, R.drawable.userinfo_baby_selected, R.drawable.userinfo_food_selected,
            R.drawable.userinfo_interior_selected,};

    protected int[] normalIconIds = {R.drawable.userinfo_game_normal, R.drawable.userinfo_automobile_normal, R.drawable.userinfo_shopping_normal,
            R.drawable.userinfo_fashion_normal, R.drawable.userinfo_entertain_normal, R.drawable.userinfo_finance_normal, R.drawable.userinfo_travel_normal,
            R.drawable.userinfo_it_normal, R.drawable.userinfo_sports_normal, R.drawable.userinfo_baby_normal, R.drawable.userinfo_food_normal,
            R.drawable.userinfo_interior_normal,};

    private Button nextButton;
    private UserInfoData userInfoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo5_interest);

        super.setupSkipButton();
        UserInfoHelper.setupHeader(this, 5);

        Intent intent = getIntent();
        if (intent != null) {
            // Holds the answers collected by the earlier survey screens, passed under the key
            // "param_user_info_data".
            userInfoData = intent.getParcelableExtra("param_user_info_data");
        }

        LogUtil.logError("userInfoData = " + userInfoData.toString());

        interestRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Three columns, so the twelve tiles lay out as four rows.
        layoutManager = new GridLayoutManager(this, 3);
        interestRecyclerView.setLayoutManager(layoutManager);


        adapter = new UserInfoInterestAdapter(interestNames, interestLabels,
                selectedIconIds, normalIconIds);
        // The adapter calls this after every tap, passing true when no tile is selected. The
        // callback only runs on taps, which come after onCreate has assigned nextButton further
        // down.
        adapter.setSelectionListener(new UserInfoInterestAdapter.OnSelectionChangeListener() {
            @Override
            public void onSelectionEmptyChanged(boolean empty) {
                if (empty) {
                    nextButton.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }
            }
        });
        interestRecyclerView.setAdapter(adapter);

        // The button sits inside the footer view, so it is looked up through the footer rather
        // than the activity root.
        nextButton = (Button) findViewById(R.id.footer).findViewById(R.id.userinfo_next);
        nextButton.setText(R.string.complete);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter returns the English names joined by commas, for example "Game,Food"
                // when the first and eleventh tiles are selected.
                userInfoData.setInterest(adapter.getSelectedNames());
                RequestSetMyInfo request = new RequestSetMyInfo();
                request.setTimestamp(HavanaUtils.getUtcTimestamp(UserInfo5InterestActivity.this));
                // The hash is computed from the timestamp set on the line above, so the two steps
                // must stay in this order.
                request.setHash(HavanaUtils.hashWithSalt(request.getTimestamp()));
                request.setUserId(AppPreferences.getEmail(UserInfo5InterestActivity.this));
                request.setPassword(AppPreferences.getPassword(UserInfo5InterestActivity.this));
                request.setSex(userInfoData.isMale() ? "male" : "female");
                // The age field carries the birth year as text, for example 1990 becomes "1990".
                request.setAge("" + userInfoData.getBirthYear());
                request.setMaritalStatus(userInfoData.isMarried() ? "married" : "single");
                request.setRegion(userInfoData.getLocation());
                request.setInterest(userInfoData.getInterest());

                client.setUrl(request.getUrl(), true);
                client.send(request);
                // The spinner stays visible on success while the next screen opens; onError is
                // the only place that hides it.
                findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onSuccess(Object requestObject, Object response) {
        // Responses to any other request type are ignored here.
        if (requestObject instanceof RequestSetMyInfo) {
            RewardPointResponse updatedResponse = fromJson(response, RewardPointResponse.class);

            // These are the same string conversions used when building the request, so the local
            // preferences match what was sent.
            AppPreferences.setGender(this, userInfoData.isMale() ? "male" : "female");
            AppPreferences.setAge(this, "" + userInfoData.getBirthYear());
            AppPreferences.setMaritalStatus(this, userInfoData.isMarried() ? "married" : "single");
            AppPreferences.setRegion(this, userInfoData.getLocation());
            AppPreferences.setInterest(this, userInfoData.getInterest());

            // Copying the current intent keeps its extras, such as "USER_INFO_POINT" and the user
            // data. Only the target class is changed to the complete screen.
            Intent completeIntent = new Intent(getIntent());
            completeIntent.setClass(this, UserInfo6CompleteActivity.class);

            startActivity(completeIntent);
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // Hides the spinner shown on submit before the base class handles the error.
        findViewById(R.id.loading_progress).setVisibility(View.GONE);
        super.onError(errorCode, errorMessage);
    }
}
