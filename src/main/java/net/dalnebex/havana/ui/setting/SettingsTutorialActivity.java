/*
 * Shows the tutorial pages in a ViewPager backed by TutorialFragment, reveals the close button
 * once the last page is selected, and marks the tutorial as seen as soon as it opens. When
 * launched with CALL_BY_MAIN_ACTIVITY true, finish copies the five user-info and point extras it
 * received onto a new HomeActivity intent.
 */
package net.dalnebex.havana.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.ui.home.HomeActivity;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.user.UserPrefs;

public class SettingsTutorialActivity extends android.support.v7.app.AppCompatActivity {

	private boolean callByMainActivity;
	private String userInfoOnOff;
	private String userInfoPoint;
	private String skipButtonUse;
	private String signupPoint;
	private String mgmPoint;
	private View closeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_tutorial);
		
		// Both flags are written at creation, so leaving from the first page still counts as
		// viewed.
		AppPreferences.setTutorialViewed(this, true);

		// 튜토리얼 본 이후부터는, 메인에서 튜토리얼 나오지 않도록
		UserPrefs.getInstance().saveShowTutorial(this, false);

		Intent intent = getIntent();
		if (intent != null) {
			userInfoOnOff = intent.getStringExtra("USER_INFO_ON_OFF");
			userInfoPoint = intent.getStringExtra("USER_INFO_POINT");
			skipButtonUse = intent.getStringExtra("USER_INFO_SKIP_BUTTON_USE");
			signupPoint = intent.getStringExtra("SIGNUP_POINT");
			mgmPoint = intent.getStringExtra("MGM_POINT");
			callByMainActivity = intent.getBooleanExtra("CALL_BY_MAIN_ACTIVITY", false);
		}

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_unselected_background);
		viewPager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager()));

		closeButton = findViewById(R.id.tutorial_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Nothing here hides the button again, so once the last page is reached it stays
			// visible after swiping back; with a page count of 5, selecting index 4 reveals it.
			@Override
			public void onPageSelected(int position) {
				// show the close button on the last page
				if (position == TutorialFragment.getPageCount() - 1)
					closeButton.setVisibility(View.VISIBLE);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Every path that calls finish, including the close button, goes through this hand-off; the
	 * extras are forwarded as received, possibly null.
	 */
	@Override
	public void finish() {
		if (callByMainActivity) {
			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("USER_INFO_ON_OFF", userInfoOnOff);
			intent.putExtra("USER_INFO_POINT", userInfoPoint);
			intent.putExtra("USER_INFO_SKIP_BUTTON_USE", skipButtonUse);
			intent.putExtra("SIGNUP_POINT", signupPoint);
			intent.putExtra("MGM_POINT", mgmPoint);

			startActivity(intent);
		}
		super.finish();
	}

	/**
	 * Both the page count and the pages come from TutorialFragment, so they match;
	 * FragmentPagerAdapter keeps the fragments it creates, so getItem is asked only for pages not
	 * yet created.
	 */
	public class TutorialPagerAdapter extends FragmentPagerAdapter {

		public TutorialPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pageNumber) {
			return TutorialFragment.newInstance(pageNumber);
		}

		@Override
		public int getCount() {
			return TutorialFragment.getPageCount();
		}

	}

}
