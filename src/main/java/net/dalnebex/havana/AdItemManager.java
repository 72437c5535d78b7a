/*
 * Turns server ad responses into rows of the ad table and reads those rows back as
 * ResponseAdItemInfo objects, and it stores the list configuration in AdPreferences. getInstance
 * must be called first: it creates the shared AdDatabase once and records the latest context for
 * preference and network calls. Writes go through the database's insert, update and delete on the
 * table URI. Reads pass SQL selections on state, serial, package or type to its query, so the
 * AdState numbers in the state column link most lookups together. Most public methods are
 * synchronized on the single instance; countNotViewedAdItems, needsFillAdItems and saveConfig are
 * not.
 */
package net.dalnebex.havana;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.b.a.a.util.LogUtil;
import com.b.a.a.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import net.dalnebex.havana.AdDatabase.AdState;
import net.dalnebex.havanacore.response.ResponseAdItemInfo;
import net.dalnebex.havanacore.response.ResponseAdItemListInfo;

public class AdItemManager {

    /**
     * Replaced on every getInstance call, so preference and network checks use whichever context
     * was passed most recently.
     */
    static Context appContext = null;
    static AdItemManager instance = null;
    /**
     * Created once, with the context from the first getInstance call, and shared by every later
     * caller.
     */
    static AdDatabase database;

    /**
     * Matches ALL_ADS in AdDatabase, so it addresses the whole ad table; every read and write in
     * this class goes through it.
     */
    Uri adItemUri = Uri.parse("content://" + AdDatabase.AUTHORITY + "/" + AdDatabase.BASE_PATH1);

    Uri adPolicyUri = Uri.parse("content://" + AdDatabase.AUTHORITY + "/" + AdDatabase.BASE_PATH2);

    public static synchronized AdItemManager getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new AdItemManager();

            database = new AdDatabase(context);
        }
        return instance;
    }

    /**
     * 광고 데이터를 업데이트 한다
     */
    public synchronized void updateAdItems(ResponseAdItemListInfo responseAdItemListInfo) {
        // When the response carries a config, the same default maximum is saved as both the
        // current ad limit and the default ad limit, together with the default frequency.
        if (responseAdItemListInfo.getConfig() != null) {
            AdPreferences.setAdMaxCount(appContext, responseAdItemListInfo.getConfig().getDefaultAdMaxCnt());
            AdPreferences.setDefaultAdMaxCount(appContext, responseAdItemListInfo.getConfig().getDefaultAdMaxCnt());
            AdPreferences.setDefaultAdFrequency(appContext, responseAdItemListInfo.getConfig().getDefaultAdFrequency());
        }

        // Regular ads are stored with an empty ad_type and default ads with the text default. Each
        // insert adds a new row even if the serial is already stored. A failed insert throws
        // SQLException and skips the remaining inserts. getAds and getDefaultAds must return
        // non-null lists.
        for (ResponseAdItemInfo adItem : responseAdItemListInfo.getAds()) {
            LogUtil.logDebugWithCode(0, "adItem  " + database.insert(adItemUri, toContentValues(adItem, "")));
        }

        LogUtil.logErrorWithCode(0, "getNotViewedAdItemCnt() = " + countNotViewedAdItems());
        LogUtil.logDebugWithCode(0, "default adItem size = " + responseAdItemListInfo.getDefaultAds().size());

        for (ResponseAdItemInfo adItem : responseAdItemListInfo.getDefaultAds()) {
            LogUtil.logDebugWithCode(0, "default adItem  " + database.insert(adItemUri, toContentValues(adItem, AdDatabase.COLUMN_ITEM_AD_TYPE_DEFAULT)));
        }

        // Called after both insert loops, so the count it reads includes the default ads just
        // added.
        trimDefaultAds();
    }

    /**
     * Stores one regular ad with an explicit state instead of the column default of 0; for
     * example, REQUEST_INSTALL is written as 2.
     */
    public synchronized void insertAdItemWithState(ResponseAdItemInfo item, AdState adState) {
        ContentValues newValues = toContentValues(item, "");
        newValues.put(AdDatabase.COLUMN_ITEM_STATE, adState.getValue());
        database.insert(adItemUri, newValues);
    }

    private void trimDefaultAds() {
        Cursor cursor = database.query(adItemUri, null, AdDatabase.COLUMN_ITEM_TYPE + " ='" + AdDatabase.COLUMN_ITEM_AD_TYPE_DEFAULT + "'", null, AdDatabase.COLUMN_ITEM_SERIAL + " asc");
        int maxCount = AdPreferences.getDefaultAdMaxCount(appContext);
        if (null != cursor && cursor.getCount() > maxCount) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount() - maxCount; i++) {
                    String adCode = cursor.getString(cursor.getColumnIndex(AdDatabase.COLUMN_ITEM_AD_CD));

                    if (null != adCode) {
                        cursor.moveToNext();
                    }
                }
            }
        }

        // The cursor is closed whether or not the limit was exceeded.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Copies the response fields into column values. The state, ad_cd and impress_api_called
     * columns are not set, so a new row starts in state 0 with no impression marker. The start
     * date and title are concatenated with an empty string, which turns a null into the text null,
     * while other null fields are stored as SQL NULL.
     */
    private ContentValues toContentValues(ResponseAdItemInfo item, String adType) {
        ContentValues newContentValues = new ContentValues();
        newContentValues.put(AdDatabase.COLUMN_ITEM_CONTENT_FORMAT, item.getContentFormat());
        newContentValues.put(AdDatabase.COLUMN_ITEM_CONTENT_TYPE, item.getContentType());
        newContentValues.put(AdDatabase.COLUMN_ITEM_CONTENT_URL, item.getContentUrl());
        newContentValues.put(AdDatabase.COLUMN_ITEM_CONTENT_URL_SCREEN, item.getContentUrlScreen());
        newContentValues.put(AdDatabase.COLUMN_ITEM_CONTENT_URL_ICON, item.getContentUrlIcon());
        newContentValues.put(AdDatabase.COLUMN_ITEM_DESCRIPTION, item.getDescription());
        newContentValues.put(AdDatabase.COLUMN_ITEM_END_DATE, item.getEndDate());
        newContentValues.put(AdDatabase.COLUMN_ITEM_SERIAL, item.getSerial());
        newContentValues.put(AdDatabase.COLUMN_ITEM_LANDING_URL, item.getLandingUrl());
        newContentValues.put(AdDatabase.COLUMN_ITEM_MAIN_COST, item.getMainCost());
        newContentValues.put(AdDatabase.COLUMN_ITEM_PACKAGE_NAME, item.getPackageName());
        newContentValues.put(AdDatabase.COLUMN_ITEM_START_DATE, "" + item.getStartDate());
        newContentValues.put(AdDatabase.COLUMN_ITEM_SUB_COST, item.getSubCost());
        newContentValues.put(AdDatabase.COLUMN_ITEM_TITLE, "" + item.getTitle());
        newContentValues.put(AdDatabase.COLUMN_ITEM_TYPE, item.getType());

        // An empty string marks a regular ad and default marks a fallback ad; the unviewed-ads
        // query excludes only the latter.
        newContentValues.put(AdDatabase.COLUMN_ITEM_AD_TYPE, adType);

        newContentValues.put(AdDatabase.COLUMN_VIDEO_URL, item.getVideoUrl());
        newContentValues.put(AdDatabase.COLUMN_WAIT_CONVERSION, item.getWaitConversion());
        newContentValues.put(AdDatabase.COLUMN_TRACKER_ID, item.getTrackerId());
        newContentValues.put(AdDatabase.COLUMN_CAR_LEVEL, item.getLevel());
        newContentValues.put(AdDatabase.COLUMN_PARTNER_CODE, item.getPartnerCd());

        return newContentValues;
    }

    /**
     * 보여지지 않은 상태의 광고를 모두 가지고 온다
     */
    public synchronized List<ResponseAdItemInfo> getAdItemList() {
        // Stays null when there is no unviewed regular ad, so callers must check for null rather
        // than for an empty list. Otherwise it holds every such ad in _id order.
        List<ResponseAdItemInfo> itemList = null;

        // The connectivity check only logs; the stored ads are read either way.
        if (!NetworkUtil.isNetworkConnected(appContext)) {
            LogUtil.logError("AdpocketAdManager:getAdItemList:isInternetConnected = false");
            LogUtil.logRootWarn("AdpocketAdManager:getAdItemList:isInternetConnected = false");

        }

        List<ResponseAdItemInfo> listAdItem = new ArrayList<ResponseAdItemInfo>();

        Cursor cursor = queryUnviewedAds();

       
            if (null == cursor || cursor.getCount() <= 0){
                if(null != cursor)
                cursor.close();
            } else{
            	
	            	 if(null != cursor && cursor.getCount() > 0){
		                if (cursor.moveToFirst()) {
		                    // cursorToAdItem copies whichever row the cursor points at, so
		                    // moveToNext must follow each read, or the same row would be added
		                    // getCount() times.
		                    for (int i = 0; i < cursor.getCount(); i++) {
		                        ResponseAdItemInfo sAdItem = cursorToAdItem(cursor);
		                        listAdItem.add(sAdItem);
		                        cursor.moveToNext();                        
		                    }
		                    if(listAdItem.size() == 0){
		                    	 cursor.moveToFirst();
		                        ResponseAdItemInfo sAdItem = cursorToAdItem(cursor);
		                        listAdItem.add(sAdItem);		                        
		                    }                   
		                }
	            	 }
            	 if(null != cursor){
            		cursor.close(); 
            	 }
            	itemList = listAdItem;
            }
        return itemList;
    }

    /**
     * A null cursor gives null; otherwise a new object is filled from the cursor's current row.
     */
    private ResponseAdItemInfo cursorToAdItem(final Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        ResponseAdItemInfo sAdItem = new ResponseAdItemInfo();
        fillAdItemFromCursor(cursor, sAdItem);
        return sAdItem;
    }

    /**
     * Reads each column by name from the current row, so it works with any cursor that includes
     * the ad projection columns. The state, ad_type and impress_api_called columns are not copied
     * into the object.
     */
    private void fillAdItemFromCursor(final Cursor cursor, ResponseAdItemInfo sAdItem) {
        sAdItem.setContentFormat(cursor.getString(cursor.getColumnIndex(AdDatabase.COLUMN_ITEM_CONTENT_FORMAT)));
        sAdItem.setContentType(cursor.getString(cursor.getColumnIndex(AdDatabase.COLUMN_ITEM_CONTENT_TYPE)));
        sAdItem.setContentUrl(cursor.getString(cursor.getColumnIndex(AdDatabase.COLUMN_ITEM_CONTENT_URL)));
        sAdItem.setContentUrlScreen(cursor.getString(cursor.getColumnIndex(AdDatabase.COLUMN_ITEM_CONTENT_URL_SCREEN)));
        sAdItem.setContentUrlIcon(cursor.getString(cursor.getColumnIndex(AdDatabase.COLUMN_ITEM_CONTENT_URL_ICON)));
        sAdItem.setDescription(cursor.getString(cursor.getColumnIndex(AdDatabase.COLUMN_ITEM_DESCRIPTION)));
        sAdItem.setEndDate(cursor.getString(cursor.getColumnIndex(AdDatabase.COLUMN_ITEM_END_DATE)));
        sAdItem.setSerial(cursor.getString(cursor.getColumnIndex(AdDatabase.COLUMN_ITEM_SERIAL)));
        sAdItem.setLandingUrl(cursor.getString(cursor.getColumnIndex(AdDatabase.COLUMN_ITEM_LANDING_URL)));
        sAdItem.setMainCost(cursor.getString(cursor.getColumnIndex(AdDatabase.COLUMN_ITEM_MAIN_COST)));
        sAdItem.setPackageName(cursor.getString(cursor.getColumnIndex(AdDatabase.COLUMN_ITEM_PACKAGE_NAME)));
        sAdItem.setStartDate(cursor.getString(cursor.getColumnIndex(AdDatabase.COLUMN_ITEM_START_DATE)));
        sAdItem.setSubCost(cursor.getString(cursor.getColumnIndex(AdDatabase.COLUMN_ITEM_SUB_COST)));
        sAdItem.setTitle(cursor.getString(cursor.getColumnIndex(AdDatabase.COLUMN_ITEM_TITLE)));
        sAdItem.setType(cursor.getString(cursor.getColumnIndex(AdDatabase.COLUMN_ITEM_TYPE)));
        sAdItem.setVideoUrl(cursor.getString(cursor.getColumnIndex(AdDatabase.COLUMN_VIDEO_URL)));
        sAdItem.setWaitConversion(cursor.getString(cursor.getColumnIndex(AdDatabase.COLUMN_WAIT_CONVERSION)));
        sAdItem.setTrackerId(cursor.getString(cursor.getColumnIndex(AdDatabase.COLUMN_TRACKER_ID)));
        sAdItem.setLevel(cursor.getString(cursor.getColumnIndex(AdDatabase.COLUMN_CAR_LEVEL)));
        sAdItem.setPartnerCd(cursor.getString(cursor.getColumnIndex(AdDatabase.COLUMN_PARTNER_CODE)));
    }

    /**
     * Returns the package's ads in any state other than NOT_VIEWED, or null when there are none.
     * Because serial is TEXT, the descending order is textual: serial 9 is returned before 10.
     */
    public synchronized ArrayList<ResponseAdItemInfo> getAdItemsByPackage(String packageName) {
        ArrayList<ResponseAdItemInfo> itemList = new ArrayList<ResponseAdItemInfo>();

        // String.valueOf turns a null package name into the text null, which is then bound as the
        // argument, so a null name only matches rows holding that text.
        Cursor cursor = database.query(adItemUri, null, AdDatabase.COLUMN_ITEM_PACKAGE_NAME + "=? and " + AdDatabase.COLUMN_ITEM_STATE + " !=0", new String[]{String.valueOf(packageName)}, AdDatabase.COLUMN_ITEM_SERIAL + " desc");

        if (cursor == null) {
            itemList = null;
        } else {
            int nTotalCount = cursor.getCount();
            if (nTotalCount <= 0) {
                cursor.close();
                itemList = null;
            } else if (cursor.moveToFirst()) {
                for (int i = 0; i < nTotalCount; i++) {
                    ResponseAdItemInfo adItem = new ResponseAdItemInfo();
                    fillAdItemFromCursor(cursor, adItem);
                    itemList.add(adItem);
                    cursor.moveToNext();
                }
                cursor.close();
            } else {
                cursor.close();
                itemList = null;
            }
        }

        return itemList;
    }

    /**
     * When several rows share the serial, the one with the lowest _id, which is the earliest
     * inserted, fills the result. The result is null when no row matches.
     */
    public synchronized ResponseAdItemInfo getAdItemBySerial(String serialNumber) {
        ResponseAdItemInfo adItem = null;

        Cursor cursor = database.query(adItemUri, null, AdDatabase.COLUMN_ITEM_SERIAL + "=?", new String[]{String.valueOf(serialNumber)}, "_id" + " asc");

        if (cursor == null) {
            adItem = null;
        } else {
            adItem = new ResponseAdItemInfo();

            int nTotalCount = cursor.getCount();
            if (nTotalCount <= 0) {
                cursor.close();
                adItem = null;
            } else if (cursor.moveToFirst()) {
                fillAdItemFromCursor(cursor, adItem);
                cursor.close();
            } else {
                cursor.close();
                adItem = null;
            }
        }

        return adItem;
    }

    /**
     * 보여지지 않은 상태의 광고를 모두 가지고 온다
     */
    private Cursor queryUnviewedAds() {
        // Selects regular ads still in state 0. The != test also leaves out rows whose ad_type is
        // NULL, because SQL comparisons with NULL are never true. Rows written by toContentValues
        // carry an empty ad_type and so pass. The returned cursor is already positioned on its
        // first row.
        Cursor adItemCursor = database.query(adItemUri, null, AdDatabase.COLUMN_ITEM_STATE + "=" + AdState.NOT_VIEWED.getValue() + " and " + AdDatabase.COLUMN_ITEM_AD_TYPE + " !='" + AdDatabase.COLUMN_ITEM_AD_TYPE_DEFAULT + "'", null, AdDatabase.DEFAULT_SORT_ORDER);
        adItemCursor.moveToFirst();

        return adItemCursor;
    }

    /**
     * Looks only at the earliest row for the serial. It answers true when that row's
     * impress_api_called text is non-empty. A missing row, NULL or an empty string all give false.
     */
    public synchronized boolean isImpressApiCalled(String serialNumber) {
        Cursor cursor = database.query(adItemUri, null, AdDatabase.COLUMN_ITEM_SERIAL + "=?", new String[]{String.valueOf(serialNumber)}, "_id" + " asc");

        boolean bImpressApiCalled = false;
        if (cursor == null) {
            bImpressApiCalled = false;
        } else {
            int nTotalCount = cursor.getCount();
            if (nTotalCount <= 0) {
                cursor.close();
                return false;
            } else if (cursor.moveToFirst()) {
                String impressApiCalled = cursor.getString(cursor.getColumnIndex(AdDatabase.COLUMN_IMPRESS_API_CALLED));
                cursor.close();
                if (impressApiCalled == null || impressApiCalled.length() == 0) {
                    return false;
                }
                LogUtil.logInfo("isImpressApiCalled() impress_api_called = " + impressApiCalled);
                bImpressApiCalled = true;
            } else {
                cursor.close();
                return false;
            }
        }
        return bImpressApiCalled;
    }

    /**
     * Writes the marker to every row with this serial, so duplicate rows all read the same in
     * isImpressApiCalled.
     */
    public synchronized void updateImpressApiCalled(String serialNumber, String impressApiCalled) {
        LogUtil.logInfo("updateAdItemForImpressApiCalled() impress_api_called = " + impressApiCalled);
        ContentValues newContentValues = new ContentValues();
        newContentValues.put(AdDatabase.COLUMN_IMPRESS_API_CALLED, impressApiCalled);

        database.update(adItemUri, newContentValues, AdDatabase.COLUMN_ITEM_SERIAL + " =?", new String[]{String.valueOf(serialNumber)});
    }

    /**
     * 광고 아이템의 상태를 업데이트 한다
     */
    public synchronized void updateStateBySerial(String serialNumber, AdState adState) {
        // Changes every row that shares the serial; the column receives the numeric value, so
        // VIEWED is stored as 1.
        ContentValues newContentValues = new ContentValues();
        newContentValues.put(AdDatabase.COLUMN_ITEM_STATE, adState.getValue());

        database.update(adItemUri, newContentValues, AdDatabase.COLUMN_ITEM_SERIAL + " =?", new String[]{String.valueOf(serialNumber)});
    }

    /**
     * Returns the number of rows that changed, so 0 tells the caller that no stored ad had this
     * package.
     */
    public synchronized int updateStateByPackage(String packageName, AdState adState) {
        ContentValues newContentValues = new ContentValues();
        newContentValues.put(AdDatabase.COLUMN_ITEM_STATE, adState.getValue());

        return database.update(adItemUri, newContentValues, AdDatabase.COLUMN_ITEM_PACKAGE_NAME + " =?", new String[]{String.valueOf(packageName)});
    }

    /**
     * 광고 아이템을 DB에서 삭제한다
     */
    public synchronized void deleteAdItemBySerial(String serialNumber) {
        // Removes every row with this serial, including duplicates left by repeated downloads.
        database.delete(adItemUri, AdDatabase.COLUMN_ITEM_SERIAL + " = ?", new String[]{String.valueOf(serialNumber)});
    }

    /**
     * Removes the package's rows regardless of their state or ad_type.
     */
    public synchronized void deleteAdItemsByPackage(String packageName) {
        database.delete(adItemUri, AdDatabase.COLUMN_ITEM_PACKAGE_NAME + "=?", new String[]{String.valueOf(packageName)});
    }

    // Deletes the package's ad items of the given type and returns how many were removed.
    public synchronized int deleteAdItemsByPackageAndType(String packageName, String type) {
        return database.delete(adItemUri, AdDatabase.COLUMN_ITEM_PACKAGE_NAME + "=? and " + AdDatabase.COLUMN_ITEM_TYPE + "=?", new String[]{String.valueOf(packageName), String.valueOf(type)});
    }

    // Deletes the ad items that are in the given state.
    public synchronized void deleteAdItemsByState(AdState adState) {
        // The number is quoted as text, giving for example state = '1'. SQLite applies the INTEGER
        // affinity of the state column to that literal, so it still matches the stored 1.
        database.delete(adItemUri, AdDatabase.COLUMN_ITEM_STATE + " = '" + adState.getValue() + "'", null);
    }

    /**
     * Clears only the ad table; the policy table is not touched.
     */
    public synchronized void deleteAllAdItems() {
        database.delete(adItemUri, null, null);
    }

    /**
     * Counts the rows queryUnviewedAds returns, which are regular ads in state 0, and closes the
     * cursor; the result is 0 when there are none.
     */
    public int countNotViewedAdItems() {
        int ret = 0;
        Cursor cursorNotViewedAdItems = queryUnviewedAds();
        if (cursorNotViewedAdItems == null) {
            ret = 0;
        } else {
            int nTotalCount = cursorNotViewedAdItems.getCount();
            if (nTotalCount <= 0) {
                cursorNotViewedAdItems.close();
            } else {
                ret = nTotalCount;
                cursorNotViewedAdItems.close();
            }
        }

        return ret;
    }

    /**
     * A stored maximum of 0 skips the query and answers true. Otherwise the answer is true while
     * the unviewed regular ads do not exceed the maximum: with a maximum of 5, five unviewed ads
     * give true and six give false.
     */
    public boolean needsFillAdItems() {
        boolean ret = true;

        int maxCount = AdPreferences.getAdMaxCount(appContext);

        if (maxCount != 0) {
            Cursor cursorNotViewedAdItems = queryUnviewedAds();
            
            LogUtil.logDebugWithCode(0, "needsFillAdItems  adItemCursor.getCount() = " + cursorNotViewedAdItems.getCount());
            if (cursorNotViewedAdItems != null && maxCount >= cursorNotViewedAdItems.getCount()) {
                ret = true;
                cursorNotViewedAdItems.close();
            } else {
                if (cursorNotViewedAdItems != null) {
                    cursorNotViewedAdItems.close();
                }
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Saves the notification delays from the config; a response without a config changes nothing.
     */
    public void saveConfig(ResponseAdItemListInfo responseAdItemListInfo) {

        if (responseAdItemListInfo.getConfig() != null) {
        	
            AdPreferences.setNotiDelays(appContext, responseAdItemListInfo.getConfig());
            LogUtil.logDebugTextTagged("test", "item.getConfig() = " + responseAdItemListInfo.getConfig().toString());
        }

    }

}
