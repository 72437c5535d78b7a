/*
 * Shows a partnership contact screen with an underlined sales email address and an underlined
 * website address, both read from string resources. Tapping the email text sends a mailto:
 * ACTION_SENDTO intent, which Android routes to email apps. Tapping the website text passes the
 * URL to HavanaUtils.openUrl.
 */
package net.dalnebex.havana.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.view.TopView;

public class SettingsCaulyInfoAndAllianceActivity extends BaseActivity {

    /**
     * Kept in fields so the anonymous click listeners below can read the resource values after
     * onCreate has returned.
     */
    String salesEmail;
    String websiteUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_caulyinfo);
        ((TopView)findViewById(R.id.topview)).setTitle(getString(R.string.partnership_inquiry_text));
        ((TopView)findViewById(R.id.topview)).setBackBtnAction(null);
        TextView salesTextView = (TextView) findViewById(R.id.cauly_sale);
        TextView websiteTextView = (TextView) findViewById(R.id.cauly_web);

        salesEmail = getString(R.string.partnership_sales);
        // The <u> tag only adds an underline to the text. The stored address used by the click
        // handler stays plain.
        salesTextView.setText(Html.fromHtml("<u>" + salesEmail + "</u>"));
        websiteUrl = getString(R.string.partnership_website);
        websiteTextView.setText(Html.fromHtml("<u>" + websiteUrl + "</u>"));
        
        salesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uriString = "mailto:" + salesEmail ;
                Uri mailUri = Uri.parse(uriString);
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, mailUri);
                startActivity(sendIntent);
            }
        });

        websiteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HavanaUtils.openUrl(SettingsCaulyInfoAndAllianceActivity.this, websiteUrl);
            }
        });
    }
}
