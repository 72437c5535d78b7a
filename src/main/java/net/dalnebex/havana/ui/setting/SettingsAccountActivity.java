/*
 * Edits the user's profile: gender, birth year, marital status, region and interests. It submits
 * the profile with RequestSetMyInfo. Region and interest options come as parallel lists of server
 * names and localized display names. They are fetched with RequestUserTargetInfo when HavanaUtils
 * reports a daily refresh is due; otherwise they are read from lists stored earlier. Once the
 * lists exist, saved values are applied to the widgets. Every widget listener updates shared flags
 * and calls updateCompleteVisibility, which shows the complete button only when all five parts are
 * chosen. Server responses arrive in onSuccess, which either saves the submitted profile and
 * finishes, or fills the option lists.
 */
package net.dalnebex.havana.ui.setting;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.kaede.tagview.TagView;
import me.kaede.tagview.OnTagClickListener;
import me.kaede.tagview.Tag;

import com.b.a.a.util.LogUtil;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.view.TopView;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.request.RequestSetMyInfo;
import net.dalnebex.havanacore.request.RequestUserTargetInfo;
import net.dalnebex.havanacore.response.UserTargetInfoResponse;
import net.dalnebex.havanacore.response.InterestInfo;
import net.dalnebex.havanacore.response.RegionInfo;
import net.dalnebex.havanacore.response.RewardPointResponse;

public class SettingsAccountActivity extends BaseActivity {

    // Available options: names sent to the server and their localized display names
    ArrayList<String> regionNames;
    /**
     * Each list is read by index together with its partner. Entry i of localRegionNames is shown
     * for entry i of regionNames, and the server name is the value submitted. The same holds for
     * the interest pair.
     */
    ArrayList<String> localRegionNames;
    ArrayList<String> interestNames;
    ArrayList<String> localInterestNames;

    // User selections
    boolean genderChosen = false;
    /**
     * isMale and isSingle are meaningful only once the matching chosen flag is true. Until then
     * they keep their false defaults.
     */
    boolean isMale = false;
    boolean maritalChosen = false;
    boolean isSingle = false;
    boolean yearChosen = false;
    boolean regionChosen = false;
    /**
     * Counts interest tags shown as selected. It is raised for each selected tag loaded, then
     * raised or lowered by clicks, and must be above zero for the complete button to show.
     */
    int interestCount = 0;

    /**
     * Holds server values, not display text. birthYear is a yearItems entry and region is a
     * regionNames entry. Both are assigned only in the spinner listeners.
     */
    String birthYear;
    String region;

    // Tag/Button styles
    Tag selectedTagStyle;
    Tag unselectedTagStyle;

    Spinner yearSpinner;
    /**
     * Years 1960 through 2015 in ascending order, so a year's list index is year minus 1960.
     */
    ArrayList<String> yearItems;
    Spinner regionSpinner;
    TagView interestTagView;
    private View completeButton;
    TextView maleView;
    TextView femaleView;
    TextView singleView;
    TextView marriedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_account);

        ((TopView) findViewById(R.id.topview)).setTitle(getString(R.string.myinfo_text));
        ((TopView) findViewById(R.id.topview)).setBackBtnAction(null);

        ((TextView) findViewById(R.id.account_email)).setText(AppPreferences.getEmail(this));

        // The tag styles must exist before the gender and marital views are styled with them.
        createTagStyles();

        setupGenderViews();

        // The year spinner must exist before loadSavedSettings selects a saved year in it.
        setupYearSpinner();

        setupMaritalViews();

        // The tag view must be found before loadInterestTags adds tags to it, whether that happens
        // below or later in onSuccess.
        setupInterestTags();

        completeButton = findViewById(R.id.complete);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Interests are read from the tags at click time, so the latest toggles are
                // included.
                String interestSelections = collectSelectedInterests();

                RequestSetMyInfo requestSetMyInfo = new RequestSetMyInfo();
                requestSetMyInfo.setTimestamp(HavanaUtils.getUtcTimestamp(SettingsAccountActivity.this));
                // The hash is derived from the same timestamp that is sent, so the two must be set
                // in this order.
                requestSetMyInfo.setHash(HavanaUtils.hashWithSalt(requestSetMyInfo.getTimestamp()));
                requestSetMyInfo.setUserId(AppPreferences.getEmail(SettingsAccountActivity.this));
                requestSetMyInfo.setPassword(AppPreferences.getPassword(SettingsAccountActivity.this));
                requestSetMyInfo.setSex(isMale ? "male" : "female");
                requestSetMyInfo.setAge(birthYear);
                requestSetMyInfo.setMaritalStatus(isSingle ? "single" : "married");
                requestSetMyInfo.setRegion(region);
                requestSetMyInfo.setInterest(interestSelections);

                // The reply is handled in onSuccess under the RequestSetMyInfo branch.
                client.setUrl(requestSetMyInfo.getUrl(), true);
                client.send(requestSetMyInfo);
            }
        });

        // In this branch the region spinner, saved settings and interest tags are set up only
        // after the response arrives in onSuccess. The other branch does the same work immediately
        // from stored lists.
        if (HavanaUtils.isDailyRefreshDue(this)) {
            RequestUserTargetInfo requestUserTargetInfo = new RequestUserTargetInfo();
            requestUserTargetInfo.setTimestamp(HavanaUtils.getUtcTimestamp(SettingsAccountActivity.this));
            requestUserTargetInfo.setHash(HavanaUtils.hashWithSalt(requestUserTargetInfo.getTimestamp()));
            client.setUrl(requestUserTargetInfo.getUrl(), true);
            client.send(requestUserTargetInfo);
        } else {
            // Get the regions, if we have them stored
            regionNames = AppPreferences.loadStringList(this, "REGION_SET");
            localRegionNames = AppPreferences.loadStringList(this, "LOCAL_REGION_SET");
            setupRegionSpinner();

            // Get the interests, if we have them stored
            interestNames = AppPreferences.loadStringList(this, "INTEREST_SET");
            localInterestNames = AppPreferences.loadStringList(this, "LOCAL_INTEREST_SET");

            // Get the users values
            loadSavedSettings();
            loadInterestTags();
        }

        // The dialog is shown in both branches and is dismissed at the start of onSuccess.
        showLoadingDialogWithTitle("loading");
    }

    /**
     * Requires the year spinner, the region spinner and regionNames to be set up. Stored values
     * that match none of the options leave that part unchosen.
     */
    private void loadSavedSettings() {
        String genderString = AppPreferences.getGender(this);
        if (genderString.contentEquals("male")) {
            applyTagStyle(maleView, selectedTagStyle);
            genderChosen = true;
            isMale = true;
        } else if (genderString.contentEquals("female")) {
            applyTagStyle(femaleView, selectedTagStyle);
            genderChosen = true;
            isMale = false;
        }

        String savedYear = AppPreferences.getAge(this);
        // A missing or non-numeric stored age stays 0 and selects nothing.
        int yearOfBirth = 0;
        try {
            yearOfBirth = Integer.parseInt(savedYear);
        } catch (NumberFormatException e) {
        }
        if (yearOfBirth != 0) {
            // Spinner position 0 is the nothing-selected header, so 1 is added. For example, 1985
            // gives position 25 and spinner selection 26, which maps back to yearItems.get(25),
            // "1985".
            int position = yearOfBirth - 1960;
            LogUtil.logError("year = " + yearOfBirth + ", position = " + position);
            yearSpinner.setSelection(position + 1);
            yearChosen = true;
        }

        // Get the marital status
        String status = AppPreferences.getMaritalStatus(this);
        if (status.contentEquals("single")) {
            applyTagStyle(singleView, selectedTagStyle);
            maritalChosen = true;
            isSingle = true;
        } else if (status.contentEquals("married")) {
            applyTagStyle(marriedView, selectedTagStyle);
            maritalChosen = true;
            isSingle = false;
        }

        // Get the selected region
        String regionStored = AppPreferences.getRegion(this);
        LogUtil.logError("region = " + regionStored);
        // A linear search that ends with index equal to the list size when nothing matches, so no
        // selection is made. For example, with regionNames [A, B, C] and stored "B", index is 1
        // and selection is 2.
        int index = 0;
        for (String regionName : regionNames) {
            if (regionName.contentEquals(regionStored)) {
                break;
            }
            index++;
        }
        if (index != regionNames.size()) {
            regionSpinner.setSelection(index + 1);
            regionChosen = true;
        }
    }

    /**
     * Rebuilt whenever the region lists are replaced. The spinner shows localRegionNames behind a
     * header row, and the listener maps positions back to regionNames.
     */
    private void setupRegionSpinner() {
        regionSpinner = (Spinner) findViewById(R.id.account_region);
        StringSpinnerAdapter dataAdapter = new StringSpinnerAdapter(this,
                android.R.layout.simple_spinner_item, localRegionNames);
        dataAdapter.setDropDownViewResource(R.layout.inquiry_type_spinner_dropdown_item);
        regionSpinner.setAdapter(new HeaderSpinnerAdapter(dataAdapter, R.layout.settings_account_spinner_row_nothing_selected, this));
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.logError("onItemSelected position = " + position);
                 // Position 0 is the header row. Choosing it keeps the previous region and does
                 // not clear regionChosen.
                 if (position > 0) {
                     region = regionNames.get(position - 1);
                     regionChosen = true;
                 }
                updateCompleteVisibility();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                LogUtil.logError("onNothingSelected ");
            }
        });
    }

    private void setupYearSpinner() {
        yearSpinner = (Spinner) findViewById(R.id.account_year_of_birth);
        yearItems = new ArrayList<String>();
        // 56 entries, from 1960 to 2015 inclusive.
        for (int year = 1960; year <= 2015; year++) {
            yearItems.add("" + year);
        }
        StringSpinnerAdapter dataAdapter = new StringSpinnerAdapter(this,
                android.R.layout.simple_spinner_item, yearItems);
        dataAdapter.setDropDownViewResource(R.layout.inquiry_type_spinner_dropdown_item);
        yearSpinner.setAdapter(new HeaderSpinnerAdapter(dataAdapter, R.layout.settings_account_spinner_row_nothing_selected, this));
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.logError("onItemSelected position = " + position);
                if (position > 0) {
                    // Subtracting 1 skips the header row. For example, position 1 gives "1960".
                    birthYear = yearItems.get(position - 1);
                    yearChosen = true;
                }
                updateCompleteVisibility();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                LogUtil.logError("onNothingSelected ");
            }
        });
    }

    protected void updateCompleteVisibility() {
        // GONE also removes the button from the layout, so the space it used is released while any
        // part is missing.
        if (genderChosen && yearChosen && maritalChosen && regionChosen && interestCount > 0) {
            completeButton.setVisibility(View.VISIBLE);
        } else {
            completeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Draws spinner rows with a fixed text color. getView inflates the layout passed to the
     * constructor, and getDropDownView inflates the dropdown layout itself. Both reuse convertView
     * when one is given.
     */
    private class StringSpinnerAdapter extends ArrayAdapter<String> {
        int layoutResId;

        public StringSpinnerAdapter(Context context, int resource, ArrayList<String> list) {
            super(context, resource, list);
            layoutResId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A null root means the row layout's own layout parameters are dropped.
                convertView = inflater.inflate(layoutResId, null);
            }
            String item = getItem(position);
            TextView textView = ((TextView) convertView.findViewById(android.R.id.text1));
            textView.setTextColor(0xff929497);
            textView.setText(item);
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Passing the parent with attach false keeps the row's XML layout parameters
                // without adding it to the parent.
                convertView = inflater.inflate(R.layout.inquiry_type_spinner_dropdown_item, parent, false);
            }
            String item = getItem(position);
            TextView tv = (TextView) convertView.findViewById(R.id.inquiry_type_item);
            tv.setTextColor(0xff929497);
            tv.setText(item);
            return convertView;
        }

    }

    /**
     * The two Tags are never shown as tags. They only carry colors, size and radius for
     * applyTagStyle to copy onto the plain gender and marital TextViews. Field l is true on the
     * selected template and false on the other.
     */
    private void createTagStyles() {
        selectedTagStyle = new Tag("");
        selectedTagStyle.tagTextColor = Color.parseColor("#ffffff");
        selectedTagStyle.tagTextSize = 15;
        selectedTagStyle.layoutColor = Color.parseColor("#fdc010");
        selectedTagStyle.layoutColorPress = Color.parseColor("#fdc010");
        selectedTagStyle.radius = 100f;
        selectedTagStyle.l = true;

        unselectedTagStyle = new Tag("");
        unselectedTagStyle.tagTextColor = Color.parseColor("#bcbcbc");
        unselectedTagStyle.tagTextSize = 15;
        unselectedTagStyle.layoutColor = Color.parseColor("#ffffff");
        unselectedTagStyle.layoutColorPress = Color.parseColor("#ffffff");
        unselectedTagStyle.radius = 100f;
        unselectedTagStyle.l = false;
    }

    /**
     * Male and female act as a radio pair. Both start unselected, and a click selects one and
     * unstyles the other.
     */
    private void setupGenderViews() {
        maleView = (TextView) findViewById(R.id.account_gender_male);
        femaleView = (TextView) findViewById(R.id.account_gender_female);
        applyTagStyle(maleView, unselectedTagStyle);
        applyTagStyle(femaleView, unselectedTagStyle);
        maleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restyling happens only on a first choice or a change. Clicking the already
                // selected option just sets the flag and rechecks visibility.
                if (!genderChosen || !isMale) {
                    isMale = true;
                    applyTagStyle(maleView, selectedTagStyle);
                    applyTagStyle(femaleView, unselectedTagStyle);
                }
                genderChosen = true;

                updateCompleteVisibility();
            }
        });
        femaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!genderChosen || isMale) {
                    isMale = false;
                    applyTagStyle(femaleView, selectedTagStyle);
                    applyTagStyle(maleView, unselectedTagStyle);
                }
                genderChosen = true;
                updateCompleteVisibility();
            }
        });
    }

    /**
     * Works like the gender pair: single and married start unselected, and a click selects one and
     * unstyles the other.
     */
    private void setupMaritalViews() {
        singleView = (TextView) findViewById(R.id.account_martial_status_single);
        marriedView = (TextView) findViewById(R.id.account_martial_status_married);
        applyTagStyle(singleView, unselectedTagStyle);
        applyTagStyle(marriedView, unselectedTagStyle);
        singleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!maritalChosen || !isSingle) {
                    isSingle = true;
                    applyTagStyle(singleView, selectedTagStyle);
                    applyTagStyle(marriedView, unselectedTagStyle);
                }
                maritalChosen = true;
                updateCompleteVisibility();
            }
        });
        marriedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!maritalChosen || isSingle) {
                    isSingle = false;
                    applyTagStyle(marriedView, selectedTagStyle);
                    applyTagStyle(singleView, unselectedTagStyle);
                }
                maritalChosen = true;
                updateCompleteVisibility();
            }
        });
    }

    /**
     * Each click flips a tag between the selected and unselected colors used elsewhere and keeps
     * interestCount in step, so the complete button reflects the current selection.
     */
    private void setupInterestTags() {
        interestTagView = (TagView) findViewById(R.id.tagview);
        interestTagView.setOnTagClickListener(new OnTagClickListener() {

            @Override
            public void onTagClick(Tag tag, int position) {
                // When c returns true for the tag, it is recolored as unselected, a is called with
                // false and the count drops. Otherwise the reverse happens.
                if (interestTagView.c(tag)) {
                    tag.tagTextColor = Color.parseColor("#bcbcbc");
                    tag.layoutColor = Color.parseColor("#ffffff");
                    tag.layoutColorPress = Color.parseColor("#ffffff");
                    interestTagView.a(tag, false);
                    interestCount--;
                } else {
                    tag.tagTextColor = Color.parseColor("#ffffff");
                    tag.layoutColor = Color.parseColor("#fdc010");
                    tag.layoutColorPress = Color.parseColor("#fdc010");
                    interestTagView.a(tag, true);
                    interestCount++;
                }
                updateCompleteVisibility();
            }
        });
    }

    private void applyTagStyle(TextView checkText, Tag checkStyle) {
        // The background is the drawable TagView.a builds from the style Tag. The text color is
        // copied separately because only the background comes from that call.
        checkText.setBackgroundDrawable(TagView.a(checkStyle));
        checkText.setTextColor(checkStyle.tagTextColor);
    }

    @Override
    public void onSuccess(Object request, Object response) {
        dismissProgressDialog();

        if (request instanceof RequestSetMyInfo) {
            RewardPointResponse rewardInfo = fromJson(response, RewardPointResponse.class);
            String pointStr = rewardInfo.getUserUpdateRewardPoint();
            // Interests are recollected from the tags rather than taken from the request, so what
            // is saved matches the current tag state.
            String interestSelections = collectSelectedInterests();

            // Save the new data to local storage
            AppPreferences.setGender(this, isMale ? "male" : "female");
            AppPreferences.setAge(this, birthYear);
            AppPreferences.setMaritalStatus(this, isSingle ? "single" : "married");
            AppPreferences.setRegion(this, region);
            AppPreferences.setInterest(this, interestSelections);

            // Exit with a toast
            int point = 0;
            // A null or non-numeric point string makes parseInt throw, so point stays 0 and the
            // no-reward toast is shown. For example, "50" gives 50, and the reward toast is
            // formatted with "50".
            try {
                point = Integer.parseInt(pointStr);
            } catch (NumberFormatException e) {
                LogUtil.logDebugText("Integer.parseInt(pointStr) error");
            }
            if (point > 0) {
                String message = String.format(getString(R.string.myinfo_register_event_reward_toast), pointStr);
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else {
                String message = getString(R.string.myinfo_register_event_no_reward_toast);
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
            // The activity finishes only after the profile is saved locally.
            finish();
        } else if (request instanceof RequestUserTargetInfo) {
            // Rebuilds the parallel lists from the response, keeping server and local names at the
            // same index, then saves them under the keys onCreate reads. The update time is stored
            // last.
            UserTargetInfoResponse res = fromJson(response, UserTargetInfoResponse.class);

            regionNames = new ArrayList<String>();
            localRegionNames = new ArrayList<String>();
            for (RegionInfo info : res.getRegionInfo()) {
                LogUtil.logError(info.toString());
                regionNames.add(info.getRegionName());
                localRegionNames.add(info.getLocalRegionName());
            }
            setupRegionSpinner();
            AppPreferences.saveStringList(this, "REGION_SET", regionNames);
            AppPreferences.saveStringList(this, "LOCAL_REGION_SET", localRegionNames);

            interestNames = new ArrayList<String>();
            localInterestNames = new ArrayList<String>();
            for (InterestInfo info : res.getInterestInfo()) {
                LogUtil.logError(info.toString());
                interestNames.add(info.getInterestName());
                localInterestNames.add(info.getLocalInterestName());
            }

            // These must follow the list building: loadSavedSettings iterates regionNames, and
            // loadInterestTags reads interestNames and localInterestNames by index.
            loadSavedSettings();
            loadInterestTags();

            AppPreferences.saveStringList(this, "INTEREST_SET", interestNames);
            AppPreferences.saveStringList(this, "LOCAL_INTEREST_SET", localInterestNames);
            long time = System.currentTimeMillis();
            AppPreferences.setLatestUpdateTimeRegionInterest(this, time);
        }
    }

    /**
     * Adds one tag per interest, in interestNames order, labeled with the local name at the same
     * index. A tag starts selected when its server name appears in the stored comma-separated
     * list. For example, stored "music,sport" with interestNames [food, music] adds food
     * unselected and music selected, with ids 1 and 2, and raises interestCount by 1. Field l is
     * set to the same selected flag.
     */
    private void loadInterestTags() {
        String myInterestSelections = AppPreferences.getInterest(this);
        LogUtil.logDebugText("myInterests = " + myInterestSelections);
        String[] interestArray = myInterestSelections.split(",");

        int index = 0;
        int tagId = 1;
        for (String interest : interestNames) {
            boolean enabled = false;
            for (String mine : interestArray) {
                // Every stored entry is compared, so duplicates in the stored list still count the
                // tag once.
                enabled = (mine.contentEquals(interest)) ? true : enabled;
            }
            Tag tag = new Tag(localInterestNames.get(index));
            if (enabled) {
                tag.tagTextColor = Color.parseColor("#ffffff");
                tag.layoutColor = Color.parseColor("#fdc010");
                tag.layoutColorPress = Color.parseColor("#fdc010");
                interestCount++;
            } else {
                tag.tagTextColor = Color.parseColor("#bcbcbc");
                tag.layoutColor = Color.parseColor("#ffffff");
                tag.layoutColorPress = Color.parseColor("#ffffff");
            }
            tag.tagTextSize = 15;
            tag.radius = 100f;
            tag.isDeletable = false;
            tag.id = tagId;
            tag.l = enabled;
            interestTagView.addTag(tag);
            index++;
            tagId++;
        }
        // Redraws the view once after all tags are added.
        interestTagView.invalidate();
    }

    private String collectSelectedInterests() {
        // Tag i is matched to interestNames i, which holds only because loadInterestTags added the
        // tags in that same order.
        List<Tag> interestTags = interestTagView.getTags();
        String interestSelections = "";
        int index = 0;
        for (Tag tag : interestTags) {
            if (interestTagView.c(tag)) {
                LogUtil.logErrorTagged("test", "enabled = " + tag.text);
                // A comma is added only between entries, so there is no leading or trailing comma.
                // For example, selected tags 1 and 3 give "name1,name3", and no selection gives
                // "".
                if (interestSelections.length() != 0) {
                    interestSelections += ",";
                }
                interestSelections += interestNames.get(index);
            }
            index++;
        }
        return interestSelections;
    }
}
