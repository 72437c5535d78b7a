/*
 * Hosts the store screen: a layout with a loading indicator and a container that receives a fresh
 * CashoutFragment on every refresh. refresh is called from onFocusChanged when focus is gained. It
 * shows the indicator and replaces the container's fragment, and the new fragment's
 * RefreshListener hides the indicator once its load answers. The lifecycle overrides only log and
 * pass through to the superclass.
 */
package net.dalnebex.havana.ui.store;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dalnebex.adpocket.R;
import com.b.a.a.util.LogUtil;

/**
 * Store screen hosting the cashout list fragment.
 */
public class StoreFragment extends Fragment {

	/**
	 * Request code that the history button in CashoutListView uses when starting the redeem
	 * history activity.
	 */
	public final static int CASHOUT_REQUEST = 4958;
	private Activity activity;
	private View loadingView;

	/**
	 * Returns a new instance of this fragment; the section number is not used.
	 */
	public static StoreFragment newInstance(int sectionNumber) {
		StoreFragment fragment = new StoreFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		LogUtil.logDebugText(getClass().getSimpleName() + " onAttach");
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.logDebugText(getClass().getSimpleName() + " onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.logDebugText(getClass().getSimpleName() + " onCreateView");
		View view = inflater.inflate(R.layout.fragment_store, container, false);
		// Set here, so refresh must not run before onCreateView has returned the layout.
		loadingView = view.findViewById(R.id.loading_progress);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtil.logDebugText(getClass().getSimpleName() + " onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		LogUtil.logDebugText(getClass().getSimpleName() + " onStart");
		super.onStart();
	}
	
	@Override
	public void onResume() {
		LogUtil.logDebugText(getClass().getSimpleName() + " onResume");
		super.onResume();
	}
	
	public void onFocusChanged(boolean hasFocus) {
		LogUtil.logDebugText(getClass().getSimpleName() + " onWindowFocusChanged = " + hasFocus);
		// Losing focus does nothing; each gain rebuilds the cashout list.
		if (hasFocus) {
			refresh();
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogUtil.logDebugText(getClass().getSimpleName() + " setUserVisibleHint = " + isVisibleToUser);
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	public void refresh() {
		LogUtil.logDebugText(getClass().getSimpleName() + " onRefresh");
		showCashoutFragment();
	}
	
	@Override
	public void onPause() {
		LogUtil.logDebugText(getClass().getSimpleName() + " onPause");
		super.onPause();
	}
	
	@Override
	public void onStop() {
		LogUtil.logDebugText(getClass().getSimpleName() + " onStop");
		super.onStop();
	}
	
	@Override
	public void onDestroyView() {
		LogUtil.logDebugText(getClass().getSimpleName() + " onDestroyView");
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		LogUtil.logDebugText(getClass().getSimpleName() + " onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		LogUtil.logDebugText(getClass().getSimpleName() + " onDetach");
		super.onDetach();
	}

	private void showCashoutFragment() {
		// Shown first and hidden only by the listener, so it stays up until the new fragment
		// reports a result, error or failure.
		loadingView.setVisibility(View.VISIBLE);
		// The replace goes through the fragment manager this fragment belongs to, not its child
		// manager.
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		CashoutFragment cashoutFragment = CashoutFragment.newInstance();
		cashoutFragment.setRefreshListener(new CashoutFragment.RefreshListener() {
			@Override
			public void onRefresh() {
				loadingView.setVisibility(View.INVISIBLE);
			}
		});
		// replace drops the previous CashoutFragment, so each refresh starts a new load. commit is
		// applied asynchronously.
		transaction.replace(R.id.cashout_coupon_fragment, cashoutFragment);
		transaction.commit();
	}
}
