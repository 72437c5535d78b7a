/*
 * A customer service form where the user files an inquiry with an email address, a type, a title
 * and content. onCreate fills in the stored email, wires the OK button and requests the list of
 * inquiry types. onSuccess dispatches on the request class. A type list fills the spinner through
 * InquiryTypeAdapter, and its selection listener stores the chosen type code in selectedType. A
 * successful inquiry shows a toast and closes the screen. submitInquiry sends whatever
 * selectedType holds, which stays null until the spinner listener first fires.
 */
package net.dalnebex.havana.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.view.TopView;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.request.InquiryRequest;
import net.dalnebex.havanacore.request.RequestInqueryType;
import net.dalnebex.havanacore.response.InquiryType;
import net.dalnebex.havanacore.response.InquiryTypeListResponse;
import com.b.a.a.util.LogUtil;

public class SettingsCustomerServiceActivity extends BaseActivity {

    EditText emailField;
    EditText titleField;
    EditText contentField;

    Spinner inquiryTypeSpinner;
    ArrayList<InquiryType> inquiryTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_customer_service);
        ((TopView)findViewById(R.id.topview)).setTitle(getString(R.string.customer_service));
        ((TopView)findViewById(R.id.topview)).setBackBtnAction(null);
        emailField = (EditText) findViewById(R.id.email_header);
        // Only a pre-filled default. The user can edit it, and whatever is in the field at submit
        // time is sent.
        emailField.setText(AppPreferences.getEmail(this));

        titleField = (EditText) findViewById(R.id.inquiry_title);
        contentField = (EditText) findViewById(R.id.inquiry_content);
        inquiryTypeSpinner = (Spinner) findViewById(R.id.inquiry_type);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInquiry();
            }
        });
        // Sent at creation so the spinner can be filled before the user submits.
        requestInquiryTypes();
    }

    /**
     * Nothing is sent unless the title and content are non-empty. The email field and the type are
     * not checked.
     */
    private void submitInquiry() {
        if(validateForm()) {
            InquiryRequest request = new InquiryRequest();
            request.setUserCode(AppPreferences.getUserCode(getApplicationContext()));
            request.setEmail(emailField.getText().toString());
            request.setInquiryTypeCode(selectedType);
            request.setSubject(titleField.getText().toString());
            request.setContent(contentField.getText().toString());

            client.setUrl(request.getUrl(), true);
            client.send(request);

            showLoadingDialogWithTitle("loading");
        }
    }

    /**
     * Content is checked before title. If both are empty, both get errors and focus lands on the
     * title field, because it is assigned last. For example, with title "Hi" and empty content,
     * only content is flagged and focused.
     */
    private boolean validateForm() {
        View focusView = null;
        boolean cancel = false;
        boolean empty = false;
        String titleText = titleField.getText().toString();
        String contentText = contentField.getText().toString();

        if (TextUtils.isEmpty(contentText)) {
            contentField.setError(getString(R.string.error_field_required));
            focusView = contentField;
            empty = true;
        }

        if (TextUtils.isEmpty(titleText)) {
            titleField.setError(getString(R.string.error_field_required));
            focusView = titleField;
            empty = true;
        }

        // An empty field is the only thing that sets cancel, so focusView is non-null whenever it
        // is used here.
        if (empty) {
            cancel = true;
            focusView.requestFocus();
        }
        return !cancel;
    }

    private void requestInquiryTypes(){
        RequestInqueryType request = new RequestInqueryType();
        client.setUrl(request.getUrl(), true);
        client.send(request);
        showLoadingDialogWithTitle("loading");
    }

    private void populateInquiryTypes(InquiryTypeListResponse response){
        // Kept in a field so the selection listener can turn a spinner position into a type code.
        // The adapter is built over the same list.
        inquiryTypes = response.getInquiryTypeList();
        InquiryTypeAdapter spinnerArrayAdapter = new InquiryTypeAdapter(this, android.R.layout.simple_spinner_item, inquiryTypes);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        inquiryTypeSpinner.setAdapter(spinnerArrayAdapter);

        inquiryTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.logError("onItemSelected position = " + position);
                // The position indexes inquiryTypes directly, which works because the adapter
                // shows that list in the same order.
                selectedType = inquiryTypes.get(position).getInquiryTypeCd();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                LogUtil.logError("onNothingSelected ");
            }
        });
    }

    /**
     * Written only by the spinner listener and read by submitInquiry.
     */
    protected String selectedType;
    @Override
    public void onSuccess(Object request, Object response) {
        // One dismiss serves both requests, since each send shows the same loading dialog.
        dismissProgressDialog();
        if (request instanceof RequestInqueryType){
            InquiryTypeListResponse contentResponse = fromJson(response, InquiryTypeListResponse.class);
            populateInquiryTypes(contentResponse);
        } else if (request instanceof InquiryRequest){
            Toast.makeText(this, getString(R.string.inquiry_registered_toast_text), Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * Renders each InquiryType by its title at text size 18. The closed spinner uses the layout
     * passed to the constructor and its android.R.id.text1 view. The dropdown uses its own row
     * layout and the inquiry_type_item view.
     */
    private class InquiryTypeAdapter extends ArrayAdapter<InquiryType>{

        /**
         * Holds the constructor's layout so getView can inflate it when no recycled view is
         * supplied.
         */
        int layoutResId;
        public InquiryTypeAdapter(Context context, int resource, ArrayList<InquiryType> objects) {
            super(context, resource, objects);
            layoutResId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as is, and only its text is rewritten.
            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(layoutResId, null);
            }
            InquiryType item = getItem(position);
            String name = item.getTitle();

            TextView tv = (TextView)convertView.findViewById(android.R.id.text1);
            tv.setTextSize(18);
            tv.setText(name);

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.inquiry_type_spinner_dropdown_item, null);
            }
            InquiryType item = getItem(position);
            String name = item.getTitle();
            TextView tv = (TextView) convertView.findViewById(R.id.inquiry_type_item);
            tv.setTextSize(18);
            tv.setText(name);

            return convertView;
        }
    }

}
