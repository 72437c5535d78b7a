/*
 * Shows either the notice list or the FAQ list from the server in an AnnouncementView. The "type"
 * extra picks the mode: "help" gives the FAQ title, view type 1 and notice type "help", and
 * anything else gives the notice title, view type 0 and "notice". onCreate sends a
 * NoticeListRequest through the inherited client and shows a loading dialog. onSuccess closes the
 * dialog, parses the JSON into NoticeListResponse and passes it to showNotices. showNotices builds
 * the group and child lists for the view and expands the first group if the screen was opened from
 * a page_notice link.
 */
package net.dalnebex.havana.ui.setting;

import android.os.Bundle;

import java.util.ArrayList;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havanacore.request.NoticeListRequest;
import net.dalnebex.havanacore.response.NoticeItem;
import net.dalnebex.havanacore.response.NoticeListResponse;

public class SettingsAnnouncementActivity extends BaseActivity{
    AnnouncementView noticeView;

    /**
     * Rebuilt on each showNotices call, so every response replaces the earlier lists instead of
     * adding to them.
     */
    private ArrayList<String> titles = null;
    private ArrayList<ArrayList<String>> details = null;
    private ArrayList<String> detailRow = null;

    boolean openedFromPageNotice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noticeView = new AnnouncementView(SettingsAnnouncementActivity.this);
        setContentView(noticeView);

        NoticeListRequest request = new NoticeListRequest();

        if(getIntent() != null && getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("help")) {
            noticeView.setTitle(getString(R.string.faq_text));
            noticeView.setType(1);
            request.setNoticeType("help");
        } else {
            noticeView.setTitle(getString(R.string.notice_text));
            noticeView.setType(0);
            request.setNoticeType("notice");
        }

        // a page_notice:// link with an id expands the first notice once loaded
        if(getIntent().getDataString()!=null){
            if(getIntent().getDataString().startsWith("page_notice")){
                String id = getIntent().getDataString().replace("page_notice://","");
                if(id!=null && id.length() > 0){
                    openedFromPageNotice = true;
                }
            }
        }

        // The request URL is set on the shared client before sending. The response arrives in
        // onSuccess.
        client.setUrl(request.getUrl(), true);
        client.send(request);

        showLoadingDialogWithTitle("loading");
    }

    @Override
    public void onSuccess(Object request, Object response) {
        dismissProgressDialog();
        // Only a NoticeListRequest response is handled. For any other request the dialog is
        // dismissed and nothing else happens.
        if (request instanceof NoticeListRequest){
            NoticeListResponse myResponse =  fromJson(response, NoticeListResponse.class);

            showNotices(myResponse);
        }
    }

    @Override
    public void onFailure(int errorCode, String message) {

    }

    /**
     * Index i of notices, titles and details all describe the same item. Each detail entry is a
     * one-element list holding that notice's content, so each group has exactly one child.
     */
    private void showNotices(NoticeListResponse myResponse) {

        titles = new ArrayList<String>();
        details = new ArrayList<ArrayList<String>>();

        ArrayList<NoticeItem> notices = myResponse.getNoticeList();
        for(int i=0; i<notices.size(); i++)
        {
            NoticeItem item = notices.get(i);
            titles.add(item.getTitle());
            // A new list is created for each item, so no two groups share a child list.
            detailRow = new ArrayList<String>();
            detailRow.add(item.getContent());
            details.add(detailRow);
        }

        noticeView.setData(notices, titles, details);
        // Runs only after setData, so the group it expands already exists.
        if(openedFromPageNotice)noticeView.expandFirstGroup();
    }
}
