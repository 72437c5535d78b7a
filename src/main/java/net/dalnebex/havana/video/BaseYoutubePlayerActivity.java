/*
 * Base for YouTube player screens that handles player start-up failures. A failure the user can
 * fix shows the library's recovery dialog. When that dialog returns its result, the subclass's
 * provider is initialized again. Any other failure shows a long toast with the error text.
 */
package net.dalnebex.havana.video;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import net.dalnebex.adpocket.R;

public abstract class BaseYoutubePlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    public BaseYoutubePlayerActivity() {}

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            // The request code lets onActivityResult tell this dialog's result apart from others,
            // so only that result triggers the retry.
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String errorMessage = String.format(getString(R.string.error_youtube_player), errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // The retry runs whatever result code came back and passes this activity as the
            // listener again, so the same success and failure callbacks apply.
            getPlayerProvider().initialize(getString(R.string.google_url_shorten_api_key), this);
        }
    }

    protected abstract YouTubePlayer.Provider getPlayerProvider();
}
