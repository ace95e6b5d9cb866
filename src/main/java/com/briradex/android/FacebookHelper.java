/*
 * Wraps the Facebook SDK for the game: login, profile tracking, friend lists, game invites, link
 * and photo sharing, and deferred deep links. initFacebook must run first. It initializes the SDK,
 * builds the callback manager, login manager, trackers and dialogs, then calls onResume, and the
 * activity must forward onActivityResult so those callbacks fire. Login state flows through
 * checkLoggedIn, which on the UI thread either starts a read-permission login or loads the
 * profile. setProfile passes the name and id to the engine's net manager and, on the first
 * connection, fetches friends and the user record in the background.
 */
package com.briradex.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.GraphUserNq;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper {



	// Facebook
	private AccessTokenTracker accessTokenTracker;
	/**
	 * Built in initCallbacks and routes the invitable-friends response to onFriendsResponse.
	 */
	GraphRequest.Callback friendRequestCallback;

	EngineController game;
	MainActivity mainActivity;
	Context mContext;
	String facebookAppId;

	CallbackManager callbackManager;
	LoginManager loginManager;
	ShareDialog shareDialog;
	// An auto share waiting for the publish permission prompt to be answered.
	ShareLinkContent pendingShare;
	GameRequestDialog requestDialog;
	FacebookCallback loginCallback;

	/**
	 * Set near the start of initFacebook, before the SDK setup runs. onResume and checkLoggedIn do
	 * nothing until it is true.
	 */
	boolean initialized;

	/**
	 * Keeps the profile fetch in loginCallback to once per login attempt. It is cleared by
	 * loginClicked and whenever doCheckLoggedIn starts a new login.
	 */
	boolean loginSuccessHappened;

	/**
	 * Lets checkLoggedIn proceed even when the connection manager reports no Facebook auth or
	 * link.
	 */
	boolean loginClicked;

	/**
	 * Once set, checkLoggedIn returns at once until loginClicked clears it, so an explicit logout
	 * is not followed by an automatic re-login.
	 */
	boolean logoutClicked;

	Collection<String> readPermissions;
	Collection<String> publishPermissions;

	/**
	 * Set by onFacebookConnected and never reset here, so the friends and user fetch runs once per
	 * helper.
	 */
	boolean connected;

	private ProfileTracker profileTracker;

	Profile currentProfile;

	/**
	 * Only the engine is kept. The context and activity are assigned later by initFacebook,
	 * onStart or onActivityResult.
	 */
	public FacebookHelper(EngineController engineController, Context mainContext) {
		game = engineController;
	}


	/**
	 * Refreshes the activity and context, then forwards the result to callbackManager so the
	 * login, share and invite callbacks fire. callbackManager exists only after initFacebook has
	 * run.
	 */
	public void onActivityResult(MainActivity activity, int requestcode, int resultcode, Intent intent) {
		mainActivity = activity;
		mContext = mainActivity.getApplicationContext();
		callbackManager.onActivityResult(requestcode, resultcode, intent);
	}

	/**
	 * Called from login success, the profile tracker and doCheckLoggedIn. A null profile or a
	 * missing net manager only stores the value. Otherwise the engine gets the name and id, and
	 * the first such call also runs onFacebookConnected.
	 */
	private void setProfile(Profile newProfile) {
		currentProfile = newProfile;
		if ( (currentProfile != null) && (game.netManager != null) ) {
			game.netManager.facebookUserInfoGotten(currentProfile.getName(), currentProfile.getId());
			if (!connected) {
				onFacebookConnected();
			}
		}
	}

	public void initFacebook(Bundle savedInstanceState, Context mainContext,
			MainActivity activity, boolean firstOpenSinceInstall,
			String facebookAppId, boolean facebookAppInstalled) {
		try {
			mContext = mainContext;
			mainActivity = activity;
			this.facebookAppId = facebookAppId;
			initialized = true;
			FacebookSdk.sdkInitialize(mainContext);
			// The dialogs built in initCallbacks use mainActivity, so the activity must be
			// assigned above first.
			initCallbacks();

			readPermissions = Arrays.asList("public_profile", "user_friends");
			publishPermissions = Arrays.asList(new String[] {"publish_actions"});

			loginManager.setDefaultAudience(DefaultAudience.EVERYONE);

			// The permission lists must already be set here, because the login that checkLoggedIn
			// may start uses readPermissions.
			onResume();
			// Deferred links are checked only when a Facebook app is installed, and only on the
			// first open since install.
			if (facebookAppInstalled) {
				if (firstOpenSinceInstall) {
					checkDeferredDeeplinks();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The fetch is asynchronous. The handler may run later on a non-UI thread; a failure handing
	 * the link on is logged, the others inside it are silently dropped.
	 */
	private void checkDeferredDeeplinks() {
		Log.i("GUM", "FacebookHelper checkDeferredDeeplinks");
		try {
			AppLinkData.CompletionHandler completionHandler = new AppLinkData.CompletionHandler() { 
				@Override
				public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
					Log.i("GUM", "FacebookHelper onDeferredAppLinkDataFetched");
					if (appLinkData != null) {
						try {
							// Analytics fires only for a non-empty target. The hand-off below
							// needs only a non-null target, so an empty URI is still passed on.
							if ( (appLinkData.getTargetUri() != null) && 
									(appLinkData.getTargetUri().toString().length() > 0)) {
								// real link case
								mainActivity.trackEventAnalytics("Deeplink", "FB", "deferred link detected");
							}
						} catch (Exception e) {
						}
						try {
							if (appLinkData.getTargetUri() != null) {
								Log.i("GUM", "FacebookHelper onDeferredAppLinkDataFetched getTargetUri: " + appLinkData.getTargetUri());
								mainActivity.onFacebookDeferredDeeplinkDetected(appLinkData.getTargetUri());
							}
						} catch (Exception e) {
							Log.e("GUM", "FacebookHelper deferred deeplink error", e);
						}
					}
				}  
			};
			AppLinkData.fetchDeferredAppLinkData(mContext, completionHandler);


		} catch (Exception e) {

		}
	}


	/**
	 * Every login, invite and share callback registers with this one callbackManager, which is how
	 * onActivityResult reaches them.
	 */
	private void initCallbacks() {
		callbackManager = CallbackManager.Factory.create();
		loginManager = LoginManager.getInstance();
		loginManager.setDefaultAudience(DefaultAudience.EVERYONE);     
		loginCallback = new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				Log.d("GUM", "FacebookHelper loginCallback onSuccess");
				// Success fires both for the read login and for a later publish-permission login.
				// The flag limits the profile fetch to the first of these.
				if (!loginSuccessHappened) {
					loginSuccessHappened = true;
					Profile.fetchProfileForCurrentAccessToken();
					// fetchProfileForCurrentAccessToken runs asynchronously, so the profile read
					// here may still be null. In that case the profile tracker calls setProfile
					// when the profile arrives.
					setProfile(Profile.getCurrentProfile());
				}
				// Posts an auto share that doShareLink held back for publish permission, then
				// clears it so it is posted only once.
				if (pendingShare != null) {
					ShareApi.share(pendingShare, null);
					pendingShare = null;
				}
			}

			@Override
			public void onCancel() {
				Log.d("GUM", "FacebookHelper loginCallback onCancel");
				// Dropping pendingShare means a cancelled permission prompt never posts the held
				// share later.
				pendingShare = null;
				Toast.makeText(mainActivity.getApplicationContext(), "facebook action cancelled", Toast.LENGTH_SHORT).show();
				try {
					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							game.netManager.onFacebookLoginCancelled();
						}});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(FacebookException error) {
				Log.i("GUM", "FacebookHelper loginCallback onError");
				pendingShare = null;
				Toast.makeText(mainActivity.getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
				// An authorization error while a token exists logs the user out and rechecks. With
				// the token gone, checkLoggedIn may start a fresh login.
				if ((error instanceof FacebookAuthorizationException) && (AccessToken.getCurrentAccessToken() != null)) {
					LoginManager.getInstance().logOut();
					Toast.makeText(mainActivity.getApplicationContext(), "Error switching facebook access, please try again if new account doesn't connect", Toast.LENGTH_SHORT).show();
					checkLoggedIn();	
				}
				game.stopWaitingOverlay();
			}
		};
		loginManager.registerCallback(callbackManager, loginCallback);

		
		profileTracker = new ProfileTracker() {
		    protected void onCurrentProfileChanged(
		            Profile oldProfile,
		            Profile currentProfile) {
		    	setProfile(currentProfile);
		    }
		};
		
		accessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(
					AccessToken oldAccessToken,
					AccessToken currentAccessToken) {
				// Any token change, logout included, reruns checkLoggedIn. After logoutClicked,
				// that call returns immediately.
				checkLoggedIn();
			}
		};

		requestDialog = new GameRequestDialog(mainActivity);
		requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				result.getRequestId();
				Toast.makeText(mainActivity.getApplicationContext(), "Invite successful!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				Toast.makeText(mainActivity.getApplicationContext(), "Cancelled facebook share", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(FacebookException error) {
				Toast.makeText(mainActivity.getApplicationContext(), "Error in facebook share", Toast.LENGTH_SHORT).show();
			}

		});
		friendRequestCallback = new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				onFriendsResponse(response);
			} 
		}; 
		shareDialog = new ShareDialog(mainActivity);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

			@Override
			public void onSuccess(Sharer.Result result) {
				Toast.makeText(mainActivity.getApplicationContext(), "Share successful!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				Toast.makeText(mainActivity.getApplicationContext(), "Cancelled facebook share", Toast.LENGTH_SHORT).show();	
			}

			@Override
			public void onError(FacebookException error) {
				Toast.makeText(mainActivity.getApplicationContext(), "Error in facebook share", Toast.LENGTH_SHORT).show();
			}
		});
	}



	/**
	 * Only refreshes references. No login check happens here.
	 */
	public void onStart(MainActivity activity, Context mainContext) {
		mContext = mainContext;
		mainActivity = activity;
	}

	public void onResume() {
		Log.i("GUM", "FacebookHelper onResume");

		// This reads mainActivity before the initialized check, so an activity must already be set
		// through initFacebook or onStart.
		Log.i("GUM", "FacebookHelper onResume intent datastring: " + mainActivity.getIntent().getDataString());

		if (!initialized) {
			Log.i("GUM", "FacebookHelper onResume not initialized, returning");
			return;
		}

		checkLoggedIn();
	}



	/**
	 * Stops both trackers created in initCallbacks, so initFacebook must have run.
	 */
	public void onDestroy() {
		profileTracker.stopTracking();
		accessTokenTracker.stopTracking();
	}

	public void loginClicked() {
		Log.d("GUM", "FacebookHelper loginClicked");
		loginSuccessHappened = false;
		loginClicked = true;
		logoutClicked = false;
		// Opens the login UI. The result returns through onActivityResult to loginCallback.
		loginManager.logInWithReadPermissions(mainActivity, readPermissions);
		loginManager.setDefaultAudience(DefaultAudience.EVERYONE);
	}

	public void logoutClicked() {
		try {
			// Set before logOut, because the token change fires the token tracker and so
			// checkLoggedIn, which must then return without reopening login.
			logoutClicked = true;
			if (AccessToken.getCurrentAccessToken() != null) {
				LoginManager.getInstance().logOut();
			}
		} catch (Exception e) {
			Log.e("GUM", "FacebookHelper logoutClicked error ", e);
		}
	}

	public void doShare(String message) {
	}



	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Proceeds only after initialization, without a user logout, and when the engine's connection
	 * manager has an auth type. It also needs either a Facebook auth or link, or a login click.
	 * The work is posted so doCheckLoggedIn runs on the UI thread, where it may open the login
	 * screen.
	 */
	public void checkLoggedIn() {
		if (!initialized) {
			return;
		}
		if (logoutClicked) {
			return; 
		}
		if (game == null) {
			return;
		}
		if (game.connectionManager == null) {
			return;
		}
		if (game.connectionManager.getAuthType() == null) {
			return;
		}
		if (!game.connectionManager.hasFbAuthOrLink() && !loginClicked) {
			Log.i("GUM", "FacebookHelper checkLoggedIn no facebook authType and no user click, returning");
			return;
		}
		try {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					doCheckLoggedIn();
				}});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doCheckLoggedIn() {
		try {
			Log.d("GUM", "FacebookHelper checkLoggedIn ");
			// No token starts a new read-permission login, which ends in loginCallback. With a
			// token present, only the profile is refreshed.
			if (AccessToken.getCurrentAccessToken() == null) { 
				// User is not logged in, or the session is closed!
				Log.d("GUM", "FacebookHelper checkLoggedIn token null, calling login");
				loginSuccessHappened = false;
				loginManager.logInWithReadPermissions(mainActivity, readPermissions);
				loginManager.setDefaultAudience(DefaultAudience.EVERYONE);
			} else {
				Log.d("GUM", "FacebookHelper checkLoggedIn token not null, fetching profile");
				Profile.fetchProfileForCurrentAccessToken();
				setProfile(Profile.getCurrentProfile());
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
		
		// This repeats setProfile, so a profile that is already known is reported to the engine
		// again on each check. onFacebookConnected still runs only while connected is false.
		if ( (currentProfile != null) && (game.netManager != null) ) {
			game.netManager.facebookUserInfoGotten(currentProfile.getName(), currentProfile.getId());
			if (!connected) {
				onFacebookConnected();
			}
		}

	}


	/**
	 * Marks the helper connected before any request. Both requests use executeAndWait, which
	 * blocks, so they run inside doInBackground. A failure in the friends request skips requestMe.
	 */
	public void onFacebookConnected() {
		Log.d("GUM", "FacebookHelper onFacebookConnected()");
		connected = true;

		new AsyncTask<Void,Void,String>(){
			protected String doInBackground(Void... params) {
				String result = null;
				try {
					requestFacebookFriendsList();
					requestMe();
					result = "DONE";
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}	
			protected void onPostExecute(String result) {
				if ( (result == null) || !result.equals("DONE")) {
				}
			}
		}.execute();

	}

	/**
	 * Requests id, name and link for the current token and waits for the answer. The response is
	 * only logged.
	 */
	private void requestMe() {
		GraphRequest request = GraphRequest.newMeRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(
							JSONObject object,
							GraphResponse response) {
						Log.i("GUM", "FacebookHelper requestMe() RESPONSE");
					}
				});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,link");
		request.setParameters(parameters);
		request.executeAndWait();	
	}

	/**
	 * Turns the data array into GraphUserNq entries. An entry is skipped if its name or id cannot
	 * be read, or if its id is empty. The list, which may be empty, goes to the engine
	 * initializer. A missing JSON body or data array is logged, and initFriendsList is then not
	 * called.
	 */
	private void onFriendsResponse(GraphResponse response) {
		try {
			List<GraphUserNq> friends = new ArrayList<GraphUserNq>();
			JSONObject rawJson = response.getJSONObject();

			JSONArray dataArray = rawJson.getJSONArray("data");
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject curJson = dataArray.getJSONObject(i);
				try {
					String name = curJson.getString("name");
					String facebookId = curJson.getString("id");
					if ( (facebookId != null) && facebookId.length() > 0) {
						GraphUserNq curFriend = new GraphUserNq();
						curFriend.name = name;
						curFriend.facebookId = facebookId;
						friends.add(curFriend);
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			game.initializer.initFriendsList(friends);

		} catch (JSONException e) {
			Log.e("GUM", "FacebookHelper graphFriendsWithAppCallback json exception: " + e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("GUM", "FacebookHelper graphFriendsWithAppCallback exception: " + e.toString());
			e.printStackTrace();
		}
	}


	/**
	 * Asks for id and name of invitable friends and waits for the response, which goes through
	 * friendRequestCallback. Only one page of at most 500 is read, and no further pages are
	 * requested.
	 */
	public void requestFacebookFriendsList() {
		Bundle params = new Bundle();
		GraphRequest request = GraphRequest.newGraphPathRequest(
				AccessToken.getCurrentAccessToken(),
				"/me/invitable_friends",
				friendRequestCallback);

		params.putString("fields", "id, name");
		params.putString("limit", "500");
		request.setParameters(params);
		request.setHttpMethod(HttpMethod.GET);
		request.executeAndWait();
	}


	/**
	 * Targets one recipient. If the dialog cannot show the content, nothing happens; otherwise
	 * results go to the invite callback from initCallbacks.
	 */
	public void doInviteFriend(String facebookId, String title) {
		GameRequestContent content = new GameRequestContent.Builder()
		.setMessage(title)
		.setTitle("Drarora")
		.setTo(facebookId)
		.build();

		if (requestDialog.canShow(content)) {
			requestDialog.show(content);
		}
	}




	/**
	 * The image URL is added only when pictureLink is non-empty. With auto, the content is posted
	 * directly if the token already has publish_actions; otherwise it is held while publish
	 * permission is requested. Without auto, the share dialog is shown if it can show link
	 * content. Errors in the auto path, including having no current token, are only logged.
	 */
	public void doShareLink(String linkAddress, String pictureLink, String chatPartnerDisplay,
			String hashtag, boolean auto) {
		Log.i("GUM", "FacebookHelper doShareLink auto: " + auto);

		ShareLinkContent shareContent;
		if (pictureLink.length() > 0) {
			shareContent = new ShareLinkContent.Builder()
			.setContentTitle(chatPartnerDisplay)
			.setContentDescription(hashtag)
			.setContentUrl(Uri.parse(linkAddress))
			.setImageUrl(Uri.parse(pictureLink))
			.build();
		} else {
			shareContent = new ShareLinkContent.Builder()
			.setContentTitle(chatPartnerDisplay)
			.setContentDescription(hashtag)
			.setContentUrl(Uri.parse(linkAddress))
			.build();
		}

		if (auto) {
			try {
				Set<String> permissions = AccessToken.getCurrentAccessToken().getPermissions();
			for (String permission : permissions) {
				Log.i("GUM", "FacebookHelper has permission: " + permission);
			}
			// pull up a permission prompt; the share is posted once it is granted
				if (!permissions.contains("publish_actions")) {
					// Only one share is held. A second auto share made before the prompt is
					// answered replaces the first.
					pendingShare = shareContent;
					requestPublishPermission();
				} else {
					ShareApi.share(shareContent, null);
				}
			} catch (Exception e) {
				Log.e("GUM", "auto share error", e.getCause());
			}
		} else {
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				try {
					shareDialog.show(shareContent);
				} catch (Exception e) {
					Log.e("GUM", "dialog share error", e.getCause());
				}
			}

		}
	}

	/**
	 * Uses the same loginManager, so the answer arrives in loginCallback, which posts or drops
	 * pendingShare.
	 */
	private void requestPublishPermission() {
		loginManager.logInWithPublishPermissions(mainActivity, publishPermissions);
	}


	/**
	 * Decodes the file into a bitmap and shows it in the share dialog. pictureLink is used as the
	 * photo's image URL and linkAddress as the content URL. If reading the file fails, the bitmap
	 * stays null and the dialog is still shown.
	 */
	public void doShareLink2(String linkAddress, String pictureLink, String chatPartnerDisplay,
			String hashtag, File fileToPost) {
		Log.d("GUM", "FacebookHelper doShareLink(photoi):" + fileToPost.getAbsolutePath());

		Uri fileUri = Uri.fromFile(fileToPost);
		Bitmap bitmap = null;
		
		try {
			InputStream in = mainActivity.getContentResolver().openInputStream(fileUri);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		SharePhoto photo = new SharePhoto.Builder()
		.setBitmap(bitmap)
		.setImageUrl(Uri.parse(pictureLink))
		.build();
		SharePhotoContent content = new SharePhotoContent.Builder()
		.addPhoto(photo)
		.setContentUrl(Uri.parse(linkAddress))
		.build();
		shareDialog.show(content);
	}
}
