package com.b.a.a.util;

import android.app.Activity;
import android.content.Context;
import android.text.Html;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.util.DialogStyler;

/**
 * Dialog helpers built on MaterialDialog with DialogStyler applied. Each method casts context to
 * Activity, so context must be an Activity. No dialog is shown once that Activity is finishing.
 */
public class DialogUtil {

	/**
	 * アラートダイアログを表示(OKボタンのみ）
	 *
	 * @param context コンテキスト
	 * @param msg メッセージ
	 */
	public static void showMessage(Context context, String msg) {

		// With a null context the message is written to the file log, not shown.
		if (context == null) {
			LogUtil.logRootError("DialotUtil2:showAlertDialog msg = " + msg);
		} else {

			MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context);
			DialogStyler.applyDialogStyle(dialogBuilder);
			dialogBuilder.content(msg);
			dialogBuilder.positiveText(R.string.ok);
			MaterialDialog dialog = dialogBuilder.build();

			if (context != null) {
				// Showing a dialog on a finishing Activity can fail with a window token error, so
				// it is skipped.
				if (!((Activity) context).isFinishing()) {
					dialog.show();
				}
			}
		}
	}

	/**
	 * アラートダイアログを表示(OKボタンのみ）
	 *
	 * @param context コンテキスト
	 * @param title タイトル
	 * @param msg メッセージ
	 */
	public static void showTitledMessage(Context context, String title, String msg) {
		// context must be a non-null Activity here; the builder receives it before any null check.
		MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context);
		DialogStyler.applyDialogStyle(dialogBuilder);
		dialogBuilder.title(title);
		dialogBuilder.content(msg);
		dialogBuilder.positiveText(R.string.ok);
		MaterialDialog dialog = dialogBuilder.build();

		if (context != null) {
			if (!((Activity) context).isFinishing()) {
				dialog.show();
			}
		}
	}

	/**
	 * アラートダイアログを表示(OKボタンのみ）
	 *
	 * @param context コンテキスト
	 * @param msg メッセージ
	 */
	public static void showCallbackDialog(Context context, String msg, final DialogCallback callback) {

		// callback must be non-null; only onNeutral is called.
		MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context);
		DialogStyler.applyDialogStyle(dialogBuilder);
		dialogBuilder.content(msg);
		dialogBuilder.positiveText(R.string.ok);
		dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				callback.onNeutral();
			}
		});
		MaterialDialog dialog = dialogBuilder.build();

		if (context != null) {
			if (!((Activity) context).isFinishing()) {
				dialog.show();
			}
		}
	}

	/**
	 * ダイアログを表示(OKとNGボタン）
	 *
	 * @param context コンテキスト
	 * @param ok OKボタンのテキスト
	 * @param cancel NGボタンのテキスト
	 * @param callback コールバック
	 */
	public static void showConfirmDialog(Context context, String title, String msg, String ok, String cancel,
			final DialogCallback callback) {
		MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context);
		DialogStyler.applyDialogStyle(dialogBuilder);
		dialogBuilder.title(title);
		// msg is parsed as HTML, so its markup is rendered, and a literal '<' must be escaped.
		dialogBuilder.content(Html.fromHtml(msg));
		dialogBuilder.positiveText(ok);
		// This handler calls onCancel (the positive button) and then dismisses the dialog. The
		// handler below only calls onConfirm (the negative button).
		dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				callback.onCancel();
				dialog.dismiss();
			}
		});
		dialogBuilder.negativeText(cancel);
		dialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				callback.onConfirm();
			}
		});
		MaterialDialog dialog = dialogBuilder.build();

		if (context != null) {
			if (!((Activity) context).isFinishing()) {
				dialog.show();
			}
		}

	}

	/**
	 * ダイアログコールバック
	 */
	public interface DialogCallback {

		/* OKボタン以外 */
		void onConfirm();

		/* OKボタン */
		void onCancel();

		/* OKのみ */
		void onNeutral();
	}

}
