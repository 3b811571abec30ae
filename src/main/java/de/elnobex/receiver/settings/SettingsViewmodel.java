/*
 * Holds settings state shared by the settings fragments: observable flags for the active sync
 * type, the focus flags, and Action callbacks that the fragments assign. Dropbox linking starts
 * when onInitSyncResponse stores a tv_token and publishes the auth URL. startListening then
 * schedules checkDropboxAnswer 4 s later, and each check that returns empty credentials schedules
 * another. When the check returns a non-empty access_token and uid, both are stored in Repository,
 * the sync type becomes Dropbox and onGoBack runs. stopListening cancels a queued check and drops
 * the token. Each Action must be assigned before an event that runs it occurs.
 */
package de.elnobex.receiver.settings;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.AndroidViewModel;

import com.google.gson.JsonElement;

import de.elnobex.receiver.app.Action;
import de.elnobex.receiver.app.SingleLiveEvent;
import de.elnobex.receiver.network.Callback;
import de.elnobex.receiver.network.Repository;

public class SettingsViewmodel extends AndroidViewModel {
  public ObservableBoolean noSyncActive = new ObservableBoolean(true);

  public ObservableBoolean dropboxSyncActive = new ObservableBoolean(false);


  SingleLiveEvent<String> onDropboxInitUrlReceived = new SingleLiveEvent<>();

  Action showDropboxAuthView;

  public Action initDropbox;

  Action onError;

  Action onGoBack;

  private boolean fullScreenButtonFocused;

  private boolean dropboxButtonFocused;

  private Handler timer = new Handler();

  private String tv_token;

  private Repository repository = Repository.getInstance();

  /**
   * A single reused Runnable, so removeCallbacks in stopListening can find and cancel a queued
   * check.
   */
  private Runnable timerRunnable = new Runnable() {
    @Override
    public void run() {
      checkDropboxAnswer();
    }
  };

  public SettingsViewmodel(@NonNull Application application) {
    super(application);
  }

  private void checkDropboxAnswer() {
    // A null token means stopListening has run, so a check scheduled afterwards ends the polling
    // here.
    if (tv_token == null) return;
    Repository.getInstance().checkDropboxSyncResponse(tv_token, new Callback<JsonElement>() {
      @Override
      public void onError(Throwable e) {
        SettingsViewmodel.this.onError.run();
      }

      @Override
      public void onSuccess(JsonElement response) {
        onCheckAnswerRequestResponse(response);
      }
    });
  }

  private void onCheckAnswerRequestResponse(JsonElement response) {
    // A non-object response or one missing either field counts as an error. Fields that are
    // present but empty mean the user has not authorized yet.
    if (response.isJsonObject() && response.getAsJsonObject().has("access_token") && response.getAsJsonObject().has("uid")) {
      String accessToken = response.getAsJsonObject().get("access_token").getAsString();
      String uid = response.getAsJsonObject().get("uid").getAsString();

      if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(uid)) {
        // not authorized yet, poll again
        startListening();
      } else {

        repository.setDropboxUid(uid);
        repository.setDropboxAccessToken(accessToken);
        // Both credentials are now non-empty, so setSyncTypeDropbox runs initDropbox instead of
        // reopening the auth view.
        setSyncTypeDropbox();
        onGoBack.run();
      }
    } else {
      onError.run();
    }
  }

  boolean isDropboxButtonFocused() {
    return dropboxButtonFocused;
  }

  boolean isFullScreenButtonFocused() {
    return fullScreenButtonFocused;
  }

  void onInitSyncResponse(JsonElement response) {
    if (response.isJsonObject() && response.getAsJsonObject().has("tv_token") && response.getAsJsonObject().has("url")) {
      // Kept for checkDropboxAnswer, which sends this token with each poll.
      tv_token = response.getAsJsonObject().get("tv_token").getAsString();

      String url = response.getAsJsonObject().get("url").getAsString();

      onDropboxInitUrlReceived.setValue(url);
    } else {
      onError.run();
    }
  }

  void setDropboxButtonFocused(boolean dropboxButtonFocused) {
    this.dropboxButtonFocused = dropboxButtonFocused;
  }

  void setFullScreenButtonFocused(boolean fullScreenButtonFocused) {
    this.fullScreenButtonFocused = fullScreenButtonFocused;
  }

  public void setSyncTypeDropbox() {
    noSyncActive.set(false);
    dropboxSyncActive.set(true);

    // Without both stored credentials, the auth flow is shown. Otherwise the existing credentials
    // go straight to initDropbox.
    if (TextUtils.isEmpty(repository.getDropboxAccessToken()) || TextUtils.isEmpty(repository.getDropboxUid())) {
      showDropboxAuthView.run();
    } else {
      initDropbox.run();
    }
  }

  public void setSyncTypeNone() {
    noSyncActive.set(true);
    dropboxSyncActive.set(false);

    // Clearing the credentials means a later switch to Dropbox goes through the auth view again.
    repository.setDropboxAccessToken(null);
    repository.setDropboxUid(null);
  }

  /**
   * Called from SettingsFragment.onCreate, so a new fragment instance starts with no card marked
   * for focus restore.
   */
  void settingsFragmentCreated() {
    setFullScreenButtonFocused(false);
    setDropboxButtonFocused(false);
  }


  void startListening() {
    // Queues one check 4000 ms from now. Polling continues only because the empty-credentials
    // branch calls this again, and each extra call queues another check.
    timer.postDelayed(timerRunnable, 4000);
  }

  void stopListening() {
    // Removes a queued check. Without the token, a check that a request already sent schedules
    // does nothing, so polling ends; the next URL brings a new token.
    timer.removeCallbacks(timerRunnable);
    tv_token = null;
  }
}
