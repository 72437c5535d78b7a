/*
 * Fourth questionnaire step, where the user picks a region for the UserInfoData received from the
 * previous step. When HavanaUtils reports the daily refresh as due, it sends a region and interest
 * request with a timestamp and salted hash. onSuccess then builds the picker, caches the region
 * and interest lists in AppPreferences and records the update time. Otherwise the cached region
 * lists are loaded and the picker is built at once. The picker shows local region names but stores
 * the region name at the same index.
 */
package net.dalnebex.havana.ui.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.b.a.a.util.LogUtil;

import java.util.ArrayList;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.request.RequestUserTargetInfo;
import net.dalnebex.havanacore.response.InterestInfo;
import net.dalnebex.havanacore.response.RegionInfo;
import net.dalnebex.havanacore.response.UserTargetInfoResponse;
import net.simonvt.numberpicker.NumberPicker;

public class UserInfo4LocationActivity extends UserInfoBaseActivity {

    /**
     * Parallel lists: index i of regionNames and of localRegionNames describe the same region,
     * which the picker relies on to map a shown label back to its name.
     */
    ArrayList<String> regionNames;
    ArrayList<String> localRegionNames;
    private UserInfoData userInfo;
    private View nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_userinfo4_location);

        super.setupSkipButton();
        UserInfoHelper.setupHeader(this, 4);

        // get the user input data stored in this object
        Intent intent = getIntent();
        if (intent != null) {
            userInfo = intent.getParcelableExtra("param_user_info_data");
        }

        if (HavanaUtils.isDailyRefreshDue(this)) {
            RequestUserTargetInfo request = new RequestUserTargetInfo();
            request.setTimestamp(HavanaUtils.getUtcTimestamp(this));
            // The hash is derived from the timestamp already stored on the request, so the
            // timestamp must be set first.
            request.setHash(HavanaUtils.hashWithSalt(request.getTimestamp()));

            client.setUrl(request.getUrl(), true);
            client.send(request);
        } else {
            // Read from the same keys that onSuccess writes after a server fetch.
            regionNames = AppPreferences.loadStringList(this, "REGION_SET");
            localRegionNames = AppPreferences.loadStringList(this, "LOCAL_REGION_SET");
            setupRegionPicker();
        }

        // In the server branch the picker is not set up until onSuccess, which is also where the
        // progress view is hidden.
        nextButton = findViewById(R.id.footer).findViewById(R.id.userinfo_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getIntent());
                intent.setClass(UserInfo4LocationActivity.this, UserInfo5InterestActivity.class);
                intent.putExtra("param_user_info_data", userInfo);
                startActivity(intent);
            }
        });
    }

    private void setupRegionPicker() {

        // caller should have updated regionNames and localRegionNames prior to this

        findViewById(R.id.loading_progress).setVisibility(View.GONE);

        // One extra slot for the prompt at index 0, so N regions give N + 1 entries and picker
        // values 0 to N.
        String[] displayedValues = new String[localRegionNames.size()+1];

        displayedValues[0] = "----- " + getString(R.string.user_info_select_your_location) + " -----";

        for (int i=0; i<localRegionNames.size(); i++) {
            displayedValues[i+1] = localRegionNames.get(i);
        }

        NumberPicker picker = (NumberPicker) findViewById(R.id.picker);
        picker.setMinValue(0);
        picker.setMaxValue(displayedValues.length-1);
        picker.setDisplayedValues(displayedValues);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (newVal == 0) {
                    nextButton.setVisibility(View.INVISIBLE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                    // Picker value v maps to list index v - 1, e.g. value 1 shows
                    // localRegionNames[0] and stores regionNames[0].
                    String selectedRegion = regionNames.get(newVal-1);
                    userInfo.setLocation(selectedRegion);
                }
            }
        });
        // The picker is made visible only after its values and listener are in place.
        picker.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(Object request, Object response) {

        // Only the target-info request is handled; any other request reaching this callback is
        // ignored here.
        if (request instanceof RequestUserTargetInfo) {

            // Converts the raw response into the typed target-info object through the inherited
            // fromJson.
            UserTargetInfoResponse userTargetInfo = fromJson(response, UserTargetInfoResponse.class);

            regionNames = new ArrayList<String>();
            localRegionNames = new ArrayList<String>();

            for (RegionInfo regionInfo: userTargetInfo.getRegionInfo()) {
                LogUtil.logError(regionInfo.toString());
                regionNames.add(regionInfo.getRegionName());
                localRegionNames.add(regionInfo.getLocalRegionName());
            }

            // The picker is built before the lists are saved, so the screen updates before caching
            // runs.
            setupRegionPicker();

            AppPreferences.saveStringList(this, "REGION_SET", regionNames);
            AppPreferences.saveStringList(this, "LOCAL_REGION_SET", localRegionNames);

            // This screen does not use the interest lists; they are only saved under the interest
            // keys.
            ArrayList<String> interestNames = new ArrayList<String>();
            ArrayList<String> localInterestNames = new ArrayList<String>();

            for (InterestInfo interestInfo: userTargetInfo.getInterestInfo()) {
                LogUtil.logError(interestInfo.toString());
                interestNames.add(interestInfo.getInterestName());
                localInterestNames.add(interestInfo.getLocalInterestName());
            }

            AppPreferences.saveStringList(this, "INTEREST_SET", interestNames);
            AppPreferences.saveStringList(this, "LOCAL_INTEREST_SET", localInterestNames);

            // Stores the current wall-clock time in milliseconds as the time of this region and
            // interest update.
            AppPreferences.setLatestUpdateTimeRegionInterest(this, System.currentTimeMillis());
        }
    }
}
