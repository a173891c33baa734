/*
 * Signs the player in to Google Play Games and keeps the outcome for the Unity side to read. init
 * builds a sign-in client that asks for a server auth code, an ID token and the account ID. signIn
 * opens the sign-in screen, and getResultAuthCode parses the returned Intent, looks up the current
 * player, fills the shared status fields and calls CustomUnityProtocol.GooglePlayGamesGetInfo.
 * GooglePlayGamesGetInfo here packs those fields into JSON. init must run before any other method,
 * because they all use the client and activity it stores.
 */
package com.zalvovan.war.channel;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zalvovan.war.util.CustomUnityProtocol;
import com.zalvovan.warlib.R;

import org.json.JSONObject;

public class GooglePlayGamesSignIn {
	public static final int RC_GET_AUTH_CODE = 90003;
	public static final String TAG = "GooglePlayGamesSignIn";
	
	private static GooglePlayGamesSignIn _instance;
	private static Activity _activityMain;
	private GoogleSignInClient mGoogleSignInClient;
	private boolean _isSuccess = false;
	private String _statusMsg = "";
	private String _authCode = "";
	private String _playerId = "";			  
	private int _statusCode = 0;
	
	/**
	 * Lazily created, so the status fields live on across sign-in attempts and are overwritten by
	 * each new result.
	 */
	public static GooglePlayGamesSignIn getInstance(){
		if (_instance == null)
			_instance = new GooglePlayGamesSignIn();
		
		return _instance;
	}
	
	/**
	 * The web client ID from resources is used for both the server auth code and the ID token; the
	 * games defaults let the account be passed to Games.getPlayersClient.
	 */
	public void init(Activity activityMain){
		_activityMain = activityMain;
		
		// Get Web CLIENT ID from string resource
		String strClientId = _activityMain.getString(R.string.google_client_id);
		
		// Configure sign-in to request the user's ID and authorization code.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
		.requestServerAuthCode(strClientId)
		.requestIdToken(strClientId)
		.requestId()
		.build();

		// Build a GoogleSignInClient with the options specified by gso.
		mGoogleSignInClient = GoogleSignIn.getClient(_activityMain, gso);
	}
	
	public void signIn(){
		Log.d(TAG, "signIn()");
		// The result returns to the activity under RC_GET_AUTH_CODE, and that result Intent is
		// what getResultAuthCode parses.
		Intent signInIntent = mGoogleSignInClient.getSignInIntent();
		_activityMain.startActivityForResult(signInIntent, RC_GET_AUTH_CODE);
	}

	public void getResultAuthCode(Intent intent) {
		Log.d(TAG, "getResultAuthCode()");
		GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);

		// On success the status and auth code are stored at once, but _isSuccess becomes true only
		// after the lookup below yields a player.
		if (result.isSuccess()){
			GoogleSignInAccount acct = result.getSignInAccount();
			PlayersClient client = Games.getPlayersClient(_activityMain, acct);

			_statusMsg = result.getStatus().getStatusMessage();
			_statusCode = result.getStatus().getStatusCode();
			
			_authCode = acct.getServerAuthCode();

			// Passing the activity scopes the listener to it, so the Tasks API drops the listener
			// when the activity stops.
			client.getCurrentPlayer().addOnCompleteListener(_activityMain, new OnCompleteListener<Player>() {
				@Override
				public void onComplete(Task<Player> task) {
					// A failed player lookup is reported as a failed sign-in.
					if (!task.isSuccessful()) {
						_isSuccess = false;
						_statusMsg = _activityMain.getString(R.string.signin_other_error);
						CustomUnityProtocol.getInstance().GooglePlayGamesGetInfo();
						return;
					}
					Player player = task.getResult();
					if (player == null) {
						return;
					}

					_isSuccess = true;
					_playerId = player.getPlayerId();
					CustomUnityProtocol.getInstance().GooglePlayGamesGetInfo();
				}
			});
		} else {
			_isSuccess = false;

			_statusMsg = result.getStatus().getStatusMessage();
			// A failed status with no message falls back to the signin_other_error string.
			if (_statusMsg == null || _statusMsg.isEmpty()) {
				_statusMsg = _activityMain.getString(R.string.signin_other_error);
			}
			
			_statusCode = result.getStatus().getStatusCode();
			
			CustomUnityProtocol.getInstance().GooglePlayGamesGetInfo();
		}
	}
	
	/**
	 * Reports the last stored result, or isSuccess false, empty strings and statusCode 0 before
	 * any sign-in. A null status message or auth code leaves its key out, since JSONObject.put
	 * with null removes the mapping.
	 */
	public JSONObject GooglePlayGamesGetInfo(){
		JSONObject jObj = new JSONObject();

		try {
			jObj.put("isSuccess", _isSuccess);
			jObj.put("statusMsg", _statusMsg);
			jObj.put("authCode", _authCode);
			jObj.put("googleId", _playerId);			  
			jObj.put("statusCode", _statusCode);	 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.d(TAG, "GooglePlayGamesGetInfo()" + jObj.toString());

		return jObj;
	}
	
	/**
	 * Only logs on completion; the stored auth code, player ID and success flag keep their values.
	 */
	public void signOut(){
		mGoogleSignInClient.signOut().addOnCompleteListener(_activityMain,
			new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				Log.d(TAG, "signOut()");
			}
		});
	}
	
	public void revokeAccess(){
		mGoogleSignInClient.revokeAccess().addOnCompleteListener(_activityMain,
			new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				Log.d(TAG, "revokeAccess()");
			}
		});
	}

}
