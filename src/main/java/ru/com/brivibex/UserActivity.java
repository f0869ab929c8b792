package ru.com.brivibex;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.users.FullAccount;

/**
 * The Dropbox screen: signs in through the Dropbox app or web page, then builds the shared client and
 * Picasso with the token given back and shows the account's name and e-mail.
 */
public class UserActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_view);

		Button loginButton = (Button) findViewById(R.id.login_button);
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Auth.startOAuth2Authentication(UserActivity.this, getString(R.string.dropbox_app_key));
			}
		});
	}

	/**
	 * After the sign-in Auth holds the token; with it the client is built and the account fetched.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		String accessToken = Auth.getOAuth2Token();
		if (accessToken != null) {
			findViewById(R.id.login_button).setVisibility(View.GONE);
			DropboxClientFactory.init(accessToken);
			PicassoClient.init(this, DropboxClientFactory.getClient());
			new GetCurrentAccountTask().execute();
		}
	}

	/**
	 * Fetches the signed-in account off the main thread and shows its name and e-mail, or a message
	 * when the fetch fails.
	 */
	private class GetCurrentAccountTask extends AsyncTask<Void, Void, FullAccount> {

		private DbxException mException;

		@Override
		protected FullAccount doInBackground(Void... params) {
			try {
				return DropboxClientFactory.getClient().users().getCurrentAccount();
			} catch (DbxException e) {
				mException = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(FullAccount account) {
			if (account == null) {
				Toast.makeText(UserActivity.this, getString(R.string.msg_dropbox_failed) + mException.getMessage(),
						Toast.LENGTH_LONG).show();
				return;
			}
			((TextView) findViewById(R.id.name_text)).setText(account.getName().getDisplayName());
			((TextView) findViewById(R.id.email_text)).setText(account.getEmail());
		}
	}

}
