/*
 * Builds the settings screen. It inflates the layout, shows notice and FAQ badges from stored
 * counts, shows the app version, and wires three switches and a set of menu rows to a
 * SettingsListener supplied by the owner. A switch change reaches the listener only if a touch on
 * that switch came first, so the public setters can sync switch state without firing callbacks.
 * Turning the first-screen switch off opens a dialog where the user picks how long it stays off.
 * Every choice except the last schedules a broadcast to AlarmReceiver after that delay, and the
 * change is then reported. Cancelling a dialog turns the switch back on.
 */
package net.dalnebex.havana.ui.setting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.b.a.a.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.receiver.AlarmReceiver;
import net.dalnebex.havanacore.AppPreferences;

public class SettingsView extends LinearLayout {

	/**
	 * Receives every user action. It must be non-null, because the handlers call it without a
	 * check.
	 */
	SettingsListener listener;
	Context context;
	/**
	 * Each flag is set by its switch's touch listener and cleared by its checked-change listener.
	 * A change that arrives with the flag unset came from code, not the user, and is not
	 * forwarded.
	 */
	boolean firstScreenTouched = false;
	boolean earnTouched = false;
	boolean wifiTouched = false;

	public interface SettingsListener {
		public void onFirstScreenAppExecutionChanged(boolean isChecked);
		public void onEarnNotificationChanged(boolean isChecked);
		public void onAdWhenWifiChanged(boolean isChecked);
		public void onAccountClicked();
		public void onAnnouncementClicked();
		public void onFaqClicked();
		public void onTutorialClicked();
		public void onInquiryClicked();
		public void onAgreementClicked();
		public void onPrivacyClicked();
		public void onAllianceProposeClicked();
		public void onChangePasswordClicked();
		public void onMemberWithdrawClicked();
	}
	
	public SettingsView(Context context, SettingsListener listener, boolean isNewVersionAvailable) {
		super(context);
		this.context = context;
		this.listener = listener;
		
        initViews();
        // Runs after initViews because it looks up the update button, which exists only once the
        // layout is inflated.
        setNewUpdateVersion(isNewVersionAvailable);
	}
	
	// set update version
	public void setNewUpdateVersion(boolean isNew) {
		// With a newer version available, the button gets the active style and opens the store
		// page through HavanaUtils. Otherwise it gets the disabled style, the latest-version label
		// and no click handler.
		if (isNew) {
			Button updateBtn = (Button)findViewById(R.id.setting_update);
			updateBtn.setBackgroundResource(R.drawable.selector_update_button);
			updateBtn.setTextColor(getResources().getColor(R.color.update_button_normal_text));
			updateBtn.setText(getResources().getString(R.string.setting_update));
			updateBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					HavanaUtils.openMarketPage(context);	
					
				}
			});
			
		} else {
			Button updateBtn = (Button)findViewById(R.id.setting_update);
			updateBtn.setBackgroundResource(R.drawable.selector_update_button_disabled);
			updateBtn.setTextColor(getResources().getColor(R.color.update_button_disable));
			updateBtn.setText(getResources().getString(R.string.setting_update_latest));
			updateBtn.setOnClickListener(null);
		}
	}
	
	private void initViews() {
		View v = inflate(context, R.layout.settings, null);
		addView(v);
		
		// notice & faq new icon enabling
		int noticeNewCount = 0;
		// The count is stored as text. Empty or non-numeric text leaves it at 0, so the badge
		// appears only for a positive number. For example, "3" shows it, while "0" or "abc" do
		// not.
		String noticeNewText = AppPreferences.getNoticeNew(context);
        if (!TextUtils.isEmpty(noticeNewText)) {
            try {
            	noticeNewCount = Integer.parseInt(noticeNewText);
            } catch (NumberFormatException e) {
            	e.printStackTrace();
            }
        }
        if (noticeNewCount > 0) {
        	showNoticeNew();
        }
        
        // The FAQ badge follows the same rule as notices: only a stored count that parses above 0
        // shows it.
        int faqNewCount = 0;
        String faqNewText =  AppPreferences.getFaqNew(context);
        if (!TextUtils.isEmpty(faqNewText)) {
        	try {
        		faqNewCount = Integer.parseInt(faqNewText);
        	} catch (NumberFormatException e) {
        		e.printStackTrace();
        	}
        }
        if (faqNewCount > 0) {
        	showFaqNew();
        }
        
		
		// set current version
		TextView versionText = (TextView)findViewById(R.id.current_version);
		versionText.setText(AppPreferences.getVersionName(context));
		
		SwitchCompat firstScreenAppExecution = (SwitchCompat)findViewById(R.id.first_screen_app_execution);
		SwitchCompat earnNotification = (SwitchCompat)findViewById(R.id.earn_notification);
		SwitchCompat allowAdViewWhenWifi = (SwitchCompat)findViewById(R.id.allow_ad_when_wifi);
		
		View accountMenu = findViewById(R.id.layout_account);
		View tutorialMenu = findViewById(R.id.layout_tutorial);
		View faqMenu = findViewById(R.id.layout_faq);
		View announcementMenu = findViewById(R.id.layout_announcemenet);
		View inquiryMenu = findViewById(R.id.layout_inquiry);
		View termsMenu = findViewById(R.id.layout_agreement);
		View privacyMenu = findViewById(R.id.layout_privacy);
		View allianceProposeMenu = findViewById(R.id.layout_alliance_propose);
		View changePwdMenu = findViewById(R.id.layout_change_password);
		View memberWithDrawMenu = findViewById(R.id.layout_member_withdraw);

		// Returning false lets the switch still handle the touch and toggle. The listener only
		// records that the user touched it.
		firstScreenAppExecution.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				firstScreenTouched = true;
				return false;
			}
		});
		
		firstScreenAppExecution.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {

				// The flag is cleared before any dialog opens. A later setChecked(true) on cancel,
				// or a setter call, therefore arrives here with the flag false and is ignored.
				if (firstScreenTouched) {
					firstScreenTouched = false;
					if (!isChecked) {

						int period = AppPreferences.getAttendancePeriod(context);
						String givenPoints = AppPreferences.getAttendanceGivedPoints(SettingsView.this.context);
						AppPreferences.getAttendanceIndex(SettingsView.this.context);
												
						// When the attendance period is positive and today's check-in is still open
						// (an "O" in the given-points string), a warning dialog comes before the
						// timer dialog. A null given-points string would throw here.
						if (period > 0 && givenPoints.contains("O")) {
							showLockscreenOffDialog(button, isChecked);
						} else {
							showTimerDialog(button, isChecked);
						}
					} else {
						// Turning the switch on is reported at once. Only turning it off goes
						// through the dialogs.
						listener.onFirstScreenAppExecutionChanged(isChecked);
					}
				}
			}
			
			// The five choices are added in a fixed order. getLockscreenOffMillis and the index-4
			// check in showTimerDialog rely on their positions, so reordering them changes the
			// delays.
			private void initSpinner(View customView) {
				spinner = (Spinner)customView.findViewById(R.id.lockscreen_off_spinner);
		        items = new ArrayList<String>();
		        items.add(getResources().getString(R.string.lockscreen_off_inactive_for_2_hours));
		        items.add(getResources().getString(R.string.lockscreen_off_inactive_for_4_hours));
		        items.add(getResources().getString(R.string.lockscreen_off_inactive_for_8_hours));
		        items.add(getResources().getString(R.string.lockscreen_off_inactive_for_a_day));
		        items.add(getResources().getString(R.string.lockscreen_off_i_will_turn_on_later));
				
				LockscreenOffAdapter adapter = new LockscreenOffAdapter(context, 
						R.layout.lockscreen_off_type_spinner_item, items);
				adapter.setDropDownViewResource(R.layout.lockscreen_off_type_spinner_dropdown_item);
				spinner.setAdapter(adapter);
				
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        	@Override
		        	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		        		// The pick is held in a field of this listener object and read when OK is
		        		// pressed.
		        		selectedIndex = position;
		        	}
		        	@Override
		        	public void onNothingSelected(AdapterView<?> parent) {
		        		LogUtil.logError("onNothingSelected ");
		        	}
		        });
				
				// The spinner resets to the first choice each time a dialog opens, so an earlier
				// pick never carries over.
				spinner.setSelection(0);
				selectedIndex = 0;
			}
			
			public Spinner spinner;
			ArrayList<String> items;
			int selectedIndex;
			
			// This warning step comes before the timer dialog. OK moves on to the timer dialog,
			// and Cancel turns the switch back on without notifying the listener.
			private void showLockscreenOffDialog(final CompoundButton button, final boolean checked) {
				new MaterialDialog.Builder(context)
                .title(R.string.lockscreen_off_dialog_title)
                .content(R.string.lockscreen_off_attendance_dialog_content)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                	@Override
                	public void onClick(MaterialDialog dialog, DialogAction action) {

                		showTimerDialog(button, checked);
                		
                	}
                }).onNegative(new MaterialDialog.SingleButtonCallback() {

                	@Override
                	public void onClick(MaterialDialog dialog, DialogAction action) {
                		// The flag is already cleared, so this reversal is not reported as a user
                		// change.
                		button.setChecked(true);
                	}
                })
                .btnSelector(R.drawable.md_positive_btn_selector_custom, DialogAction.POSITIVE)
                .btnSelector(R.drawable.md_negative_btn_selector_custom, DialogAction.NEGATIVE)
                .backgroundColor(Color.WHITE)
                .positiveColorRes(R.color.md_positive_material_green_800)
                .build().show();		

			}

			private void showTimerDialog(final CompoundButton button, final boolean checked) {
				
				MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.lockscreen_off_dialog_title)
                .customView(R.layout.settings_lockscreen_off_dialog, false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                	@Override
                	public void onClick(MaterialDialog dialog, DialogAction action) {
                		// Index 4 is the open-ended choice. No alarm is set, but the change is
                		// still reported below.
                		if (selectedIndex != 4) {
                			// Example: index 1 gives 14,400,000 ms, so the alarm fires four hours
                			// from now by wall-clock time.
                			long timeInMs = getLockscreenOffMillis(selectedIndex);
                			
                			Intent alarmIntent = new Intent(context, AlarmReceiver.class);
                			alarmIntent.putExtra("LOCKSCREEN_OFF_TIMER","LOCKSCREEN_OFF_TIMER");
                			
                			// The request code and the intent are the same each time, so the same
                			// PendingIntent comes back. AlarmManager.set then replaces any earlier
                			// timer instead of adding a second one.
                			PendingIntent pintent = PendingIntent.getBroadcast(context,
                					1127752070,
                					alarmIntent, 0);

                			AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                			// RTC_WAKEUP counts in wall-clock time and wakes the device when the
                			// alarm fires.
                			alarm.set(AlarmManager.RTC_WAKEUP, 
                					timeInMs+System.currentTimeMillis(), 
                					pintent);
                		}
                		// The change is reported whatever the choice, and only after any alarm has
                		// been scheduled.
                		listener.onFirstScreenAppExecutionChanged(checked);
                		
                	}
                }).onNegative(new MaterialDialog.SingleButtonCallback() {

                	@Override
                	public void onClick(MaterialDialog dialog, DialogAction action) {
                		// Cancel restores the on state. The cleared touch flag keeps the listener
                		// from hearing about it.
                		button.setChecked(true);
                	}
                })
                .btnSelector(R.drawable.md_positive_btn_selector_custom, DialogAction.POSITIVE)
                .btnSelector(R.drawable.md_negative_btn_selector_custom, DialogAction.NEGATIVE)
                .backgroundColor(Color.WHITE)
                .positiveColorRes(R.color.md_positive_material_green_800)
                .build();
				
                 // The spinner lives in the custom view, which exists once build() has run, so it
                 // must be filled before show().
                 initSpinner(dialog.getCustomView());
                 dialog.show();
				
			}
		});
		
		
		
		earnNotification.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				earnTouched = true;
				return false;
			}
		});
		
		earnNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (earnTouched) {
					earnTouched = false;
					listener.onEarnNotificationChanged(isChecked);
				}
			}
		});
		
		allowAdViewWhenWifi.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				wifiTouched = true;
				return false;
			}
		});
		
		allowAdViewWhenWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (wifiTouched) {
					wifiTouched = false;
					listener.onAdWhenWifiChanged(isChecked);
				}
			}
		});

		
		accountMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				listener.onAccountClicked();
				
			}
		});

		announcementMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				listener.onAnnouncementClicked();
				
			}
		});
		
		faqMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				listener.onFaqClicked();
				
			}
		});
		
		tutorialMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				listener.onTutorialClicked();
				
			}
		});
		inquiryMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				listener.onInquiryClicked();
				
			}
		});
		
		termsMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				listener.onAgreementClicked();
				
			}
		});
		
		privacyMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				listener.onPrivacyClicked();
				
			}
		});
		
		allianceProposeMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				listener.onAllianceProposeClicked();
				
			}
		});
		
        // Only an account whose stored join path is exactly "email" sees the change-password row.
        // Any other value hides it.
        if ("email".contentEquals(
        		AppPreferences.getJoinPath(context))){
        	changePwdMenu.setVisibility(View.VISIBLE);
        } else {
            changePwdMenu.setVisibility(View.GONE);
        }
		
		changePwdMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				listener.onChangePasswordClicked();
				
			}
		});
		
		memberWithDrawMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				listener.onMemberWithdrawClicked();
				
			}
		});
	}

    /**
     * This is a programmatic change with no touch flag set, so the listener is not called. The two
     * setters below behave the same way.
     */
    public void setFirstScreenAppExecution(boolean isOn) {
        SwitchCompat firstScreenAppExecutionBtn = (SwitchCompat) findViewById(R.id.first_screen_app_execution);
        firstScreenAppExecutionBtn.setChecked(isOn);
    }

    public void setEarnNotification(boolean isOn) {
        SwitchCompat earnNotificationBtn = (SwitchCompat) findViewById(R.id.earn_notification);
        earnNotificationBtn.setChecked(isOn);
    }

    public void setAdViewWhenWifiOnlyCheck(boolean isOn) {
        SwitchCompat allowAdWhenWifiBtn = (SwitchCompat) findViewById(R.id.allow_ad_when_wifi);
        allowAdWhenWifiBtn.setChecked(isOn);
    }
	
	/**
	 * This only makes the badge visible. Nothing in this view hides it again.
	 */
	public void showNoticeNew() {
		View newView = findViewById(R.id.notice_new);
		newView.setVisibility(View.VISIBLE);
	}
	
	public void showFaqNew() {
		View newView = findViewById(R.id.faq_new);
		newView.setVisibility(View.VISIBLE);
	}
	
    /**
     * Returns the milliseconds from now until the next local midnight. Day+1 past the end of a
     * month still works because Calendar is lenient by default, so the 31st plus one becomes the
     * 1st of the next month. Example: at 22:30:00 the result is about 5,400,000.
     */
    public long getTimeInMsByToday() {
    	Calendar today = Calendar.getInstance();
    	today.setTimeInMillis(System.currentTimeMillis());
    	

    	int year = today.get(Calendar.YEAR);
    	int month = today.get(Calendar.MONTH);
    	int day = today.get(Calendar.DAY_OF_MONTH);
    	
    	Calendar tomorrow = Calendar.getInstance();
    	tomorrow.set(year, month, day+1, 0, 0, 0);
    	
    	return tomorrow.getTimeInMillis() - today.getTimeInMillis();
	}
	
    /**
     * Maps a spinner position to a delay, with index 3 meaning until midnight. Index 4, or any
     * other value, returns 0. The products are int arithmetic, and the largest, 28,800,000 for
     * eight hours, fits in an int.
     */
    private long getLockscreenOffMillis(int index) {
    	long timeInMs = 0;
    	if (index==0) {
    		timeInMs =  1000*60*60*2; // 2시간
    	} else if (index==1) {
    		timeInMs =  1000*60*60*4;
    	} else if (index==2) {
    		timeInMs =  1000*60*60*8;
    	} else if (index==3) {
    		timeInMs = getTimeInMsByToday(); // 내일 00시
    	} 
    	
    	return timeInMs;
    }
    
    /**
     * Draws spinner rows with black text. The closed spinner uses the layout passed to the
     * constructor, and the drop-down list uses a fixed layout.
     */
    private class LockscreenOffAdapter extends ArrayAdapter<String> {
		int layoutRes;
		
		public LockscreenOffAdapter(Context context, int resource, ArrayList<String> objects) {
			super(context, resource, objects);
			layoutRes = resource;
		}

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	View v = convertView;
	        // A recycled row is reused as is; only its text and colour are set again below.
	        if ( v == null) { 
				LayoutInflater inflater = (LayoutInflater) SettingsView.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(layoutRes, null);
	        }
	
	        // get list item
	        String item = getItem(position);

        	// The layout passed to the constructor must contain a TextView with id
        	// android.R.id.text1, or this lookup returns null.
        	TextView label = (TextView)v.findViewById(android.R.id.text1);
        	label.setTextColor(Color.BLACK); 
        	label.setText(item);
	        

	        return v;
	    }

	    @Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {
	    	View v = convertView;
	        if ( v == null) {
				LayoutInflater inflater = (LayoutInflater) SettingsView.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Drop-down rows always inflate this layout and look up its
				// lockscreen_off_type_item text view.
				v = inflater.inflate(R.layout.lockscreen_off_type_spinner_dropdown_item, parent, false);
	        }

	        // get list item
	        String item = getItem(position);

        	TextView label = (TextView)v.findViewById(R.id.lockscreen_off_type_item);
        	label.setTextColor(Color.BLACK); 
        	label.setText(item);
	        
	        return v;
	    }
    }
    
}
