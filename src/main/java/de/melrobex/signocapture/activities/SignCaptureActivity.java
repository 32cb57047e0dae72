/*
 * Runs a signature-capture screen that pairs with a client over the local network and hands the
 * captured signature to SigningProcessController. onCreate registers a local broadcast receiver
 * and starts SignCaptureService, which relays start, stop and destroy commands back to that
 * receiver. It also builds the five fragments, and after 600 ms shows either the privacy statement
 * or the pairing screen. loadInitialState takes the pairing code from shared preferences, shows
 * it, opens the server socket through ServerHandler and registers the service for discovery.
 * ConnectionHelper is the state shared by ServerHandler, the discovery connector and the signing
 * controller. currDisplayFragment, set only while the activity is visible, decides whether going
 * to the background first cancels a signature or tears down at once.
 */
package de.melrobex.signocapture.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.melrobex.signocapture.R;
import de.melrobex.signocapture.connection.BonjourConnector;
import de.melrobex.signocapture.connection.ClientMessageInfo;
import de.melrobex.signocapture.connection.ConnectionHelper;
import de.melrobex.signocapture.connection.JmDNSConnector;
import de.melrobex.signocapture.connection.NsdConnector;
import de.melrobex.signocapture.connection.ServerHandler;
import de.melrobex.signocapture.fragments.CaptureFragment;
import de.melrobex.signocapture.fragments.ConnectionWaitFragment;
import de.melrobex.signocapture.fragments.DialogInfo;
import de.melrobex.signocapture.fragments.DisclaimerFragment;
import de.melrobex.signocapture.fragments.FragmentLoader;
import de.melrobex.signocapture.fragments.PairingFragment;
import de.melrobex.signocapture.fragments.PrivacyStatementFragment;
import de.melrobex.signocapture.fragments.SplashFragment;
import de.melrobex.signocapture.signing.SignatureView;
import de.melrobex.signocapture.signing.SigningProcessController;
import de.melrobex.signocapture.tasks.CancelSignatureTask;
import de.melrobex.signocapture.utility.CaptureLogger;
import de.melrobex.signocapture.utility.Constants;
import de.melrobex.signocapture.utility.PairingCodeGenerator;

import java.util.ArrayList;
import java.util.List;

public class SignCaptureActivity extends AppCompatActivity implements PairingFragment.OnFragmentInteractionListener, SplashFragment.OnFragmentInteractionListener,
        CaptureFragment.OnFragmentInteractionListener, ConnectionWaitFragment.OnFragmentInteractionListener, DisclaimerFragment.OnFragmentInteractionListener, CaptureFragment.OnFragmentCreatedViewListener {
    /**
     * Broadcast actions that SignCaptureService sends through LocalBroadcastManager.
     * RECEIVE_COMMAND carries a "command" extra of start, stop or destroy.
     */
    public static final String RECEIVE_JSON = "de.melrobex.signocapture.RECEIVE_JSON";
    public static final String RECEIVE_COMMAND = "de.melrobex.signocapture.RECEIVE_COMMAND";
    private static final String PRIVACY_STATEMENT = "privacy_statement_de";
    private static final String TAG = SignCaptureActivity.class.getCanonicalName();

    private BonjourConnector bonjourConnector;
    private ConnectionHelper connectionHelper;
    private PrivacyStatementFragment privacyStatementFragment;
    private PairingFragment pairingFragment;
    private CaptureFragment captureFragment;
    private ConnectionWaitFragment connectionWaitFragment;
    private DisclaimerFragment disclaimerFragment;
    /**
     * Static flag set in onResume and cleared in onPause. Every load...Fragment method skips both
     * the fragment swap and the currDisplayFragment update while it is false.
     */
    public static boolean isVisible;
    /**
     * Set once onCreate has scheduled the startup and cleared by stop and destroy, so a later
     * "start" opens a new connection only after one of those.
     */
    private boolean connectedStarted = false;
    private FragmentLoader fragmentLoader;
    private Pair screenSize;
    private String pairingCode;
    private ServerHandler serverHandler;
    private SigningProcessController signingProcessController;
    /**
     * True once "stop" has already torn everything down, so that "destroy" does not run
     * doTasksBeforeGoingToBackGround a second time.
     */
    private boolean backgroundTasksDone;
    /**
     * Holds a FragmentTyp value and starts at 0, which is PRIVACY_STATEMENT, until a fragment is
     * loaded while the activity is visible.
     */
    private int currDisplayFragment;


    /**
     * Request code matched in onRequestPermissionsResult. The permission list is requested only in
     * debug mode.
     */
    int PERMISSION_ALL = 1;
    String[] PERMISSIONS = {
            Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_LOGS
    };

    LocalBroadcastManager bManager;
    private BroadcastReceiver bReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A JSON message is only logged here. Each command below is dispatched on the exact
            // string that the service puts into the "command" extra.
            if (intent.getAction().equals(RECEIVE_JSON)) {
                String json = intent.getStringExtra("json");
                Log.d(TAG, "Receive: " + json);
            } else if (intent.getAction().equals(RECEIVE_COMMAND)) {
                String command = intent.getStringExtra("command");
                if (command.equals("start")) {
                    if (!connectedStarted) {
                        // The connectedStarted check stops a second server socket from being
                        // opened when "start" arrives after onCreate has already scheduled the
                        // startup. A start after "stop" sets it again, and lets a later "destroy"
                        // tear down the connection that it opens.
                        connectedStarted = true;
                        backgroundTasksDone = false;
                        loadInitialState(false);
                    }
                } else if (command.equals("stop")) {
                    // Marks the teardown as done before running it, so that a following "destroy"
                    // only unregisters the receiver and saves the log.
                    backgroundTasksDone = true;
                    connectedStarted = false;
                    doTasksBeforeGoingToBackGround();
                    CaptureLogger.log(TAG, "onStop doTasksBeforeGoingToBackGround() finished");
                } else if (command.equals("destroy")) {
                    // Unregistering first means that a second "destroy", which the service may
                    // send again from its own onDestroy, no longer reaches this receiver.
                    bManager.unregisterReceiver(bReceiver);
                    connectedStarted = false;
                    if (!backgroundTasksDone) {
                        doTasksBeforeGoingToBackGround();
                        CaptureLogger.log(TAG, "onDestroy doTasksBeforeGoingToBackGround() finished");
                    }
                    CaptureLogger.saveLog();
                }


            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);

        bManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RECEIVE_JSON);
        intentFilter.addAction(RECEIVE_COMMAND);
        // The receiver is registered before the service is started, so the service's first "start"
        // broadcast cannot be missed.
        bManager.registerReceiver(bReceiver, intentFilter);
        Intent intent = new Intent(this, SignCaptureService.class);
        intent.setAction(Constants.STARTFOREGROUND_ACTION);
        // Sending STARTFOREGROUND_ACTION makes the service post its notification and broadcast
        // "start" back to this activity.
        startForegroundService(intent);


        if (CaptureLogger.DebugModus) {
            if (!hasPermissions(this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
            }
        }

        connectionHelper = new ConnectionHelper();


        // The fragments must exist before FragmentLoader gets the list and before the capture
        // fragment's view listener is set.
        createFragments();
        fragmentLoader = new FragmentLoader(getSupportFragmentManager(), addFragments());
        signingProcessController = new SigningProcessController(fragmentLoader, connectionHelper);
        // The capture fragment calls onCreatedView once its view exists, and only then is the
        // signature view handed to the controller.
        captureFragment.setOnFragmentCreatedViewListener(this);

        if (screenSize == null)
            screenSize = getScreenSize();

        CaptureLogger.log(TAG, "onCreate loadPairingScreenAfterSplashScreen() started");
        // The privacy check and the connection startup run later on the main thread, so
        // connectedStarted is already true when they do.
        loadPrivacyStatementFragmentIfAfterSplashScreen();
        connectedStarted = true;
        CaptureLogger.log(TAG, "onCreate after loadPairingScreenAfterSplashScreen() finished");
        CaptureLogger.log(TAG, "TAG+\" is started...");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);

    }

    @Override
    protected void onResume() {
        isVisible = true;
        super.onResume();


    }


    @Override
    protected void onPause() {

        isVisible = false;
        super.onPause();


    }


    @Override
    protected void onDestroy() {
        // Tells the service to stop. The service relays "destroy" to the receiver, and the
        // receiver's destroy branch does the teardown and saves the log.
        Intent intent = new Intent(this, SignCaptureService.class);
        intent.setAction(Constants.STOPPFOREGROUND_ACTION);
        startForegroundService(intent);
        super.onDestroy();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Returns true when the context or the array is null, or when the array is empty, and false at
     * the first permission that is not granted.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission in the result is checked and logged; a denial changes nothing.
        if (requestCode == PERMISSION_ALL) {
            Log.d(TAG, "External storage2");
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);
            }

        }
    }

    @Override
    public void onCreatedView() {

        startSigningProcess();
    }

    /**
     * Must run after the capture fragment has created its view, otherwise getSignView has no view
     * to return.
     */
    public void startSigningProcess() {

        SignatureView signView = captureFragment.getSignView();
        signingProcessController.setSignatureView(signView);
        signingProcessController.startSigningProcess();

    }

    public void needNewerProtocolVersion() {

        FragmentManager fm = getSupportFragmentManager();
        DialogInfo dialog = new DialogInfo();
        dialog.setTitle(getApplicationContext().getString(R.string.needNewerProtocolVersionTitle));
        dialog.setMessage(getApplicationContext().getString(R.string.needNewerProtocolVersionMessage));
        dialog.setCommunicator(new DialogInfo.Communicator() {

            @Override
            public void onDialogMessage(DialogInfo.MessageReturn mr) {
                // The dialog result is not evaluated
            }
        });

        dialog.show(fm, "myDialog");

    }

    /**
     * Waits 600 ms on a Handler of the main looper before checking the privacy flag, giving the
     * splash layout time to show.
     */
    public void loadPrivacyStatementFragmentIfAfterSplashScreen() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                CaptureLogger.log(TAG, "loadPairingScreenAfterSplashScreen before calling loadInitialState()");
                loadPrivacyStatementFragmentIf();
                CaptureLogger.log(TAG, "loadPairingScreenAfterSplashScreen after calling loadInitialState");
            }
        }, 600);

    }

    /**
     * The pairing screen and the connection start only after the privacy statement has once been
     * confirmed; otherwise the statement is shown and privacyStatementConfirmed continues from
     * there.
     */
    private void loadPrivacyStatementFragmentIf() {

        if (getPrivacyStatementConfirmationFlag()) {
            loadInitialState(false);
        } else {
            loadPrivacyStatementFragment();
        }

    }

    /**
     * The order matters: the pairing code must be in ConnectionHelper before the pairing fragment
     * shows it and before startConnection passes it on to the server.
     */
    public void loadInitialState(boolean firstTime) {
        storePairingCode();
        loadPairingFragment();
        startConnection(firstTime);
    }

    public void startConnection(boolean after) {
        // Every call in this class passes false, so the restart flag set by
        // configRestartConnection stays as it is and startNsdService can see it.
        if (isScreenOn() && after) {
            configRestartConnection(true);
        }
        connectionHelper.setGoingToBackground(false);
        connectionHelper.setPairingCode(pairingCode);
        connectionHelper.getCommandHandler().setSignCaptureActivity(this);
        // A new ServerHandler is built on every start. The screen size measured in onCreate goes
        // to it as a width and height pair in pixels.
        serverHandler = new ServerHandler(connectionHelper, screenSize);
        serverHandler.createSocket();
        serverHandler.start();

        CaptureLogger.log(TAG, "startNsdService() started");
        startNsdService();
        CaptureLogger.log(TAG, "startNsdService() finished");
    }

    /**
     * tearDown closes the socket and stops the threads but leaves the discovery registration
     * alone. With the restart flag set, startNsdService then skips registering again.
     */
    public void restartConnection() {

        CaptureLogger.log(TAG, "restartConnection() before calling loadInitialState()");
        tearDown();
        configRestartConnection(false);
        loadInitialState(false);
        CaptureLogger.log(TAG, "restartConnection() after calling loadInitialState()");
    }

    /**
     * With after false, the current port is saved as the old port and the connection is marked as
     * restarted after a disconnect. With after true, only that mark is cleared.
     */
    private void configRestartConnection(boolean after) {
        if (after) {
            connectionHelper.setRestartedAfterDisconnect(false);
        } else {
            connectionHelper.setRestartedAfterDisconnect(true);
            connectionHelper.setOldPort(connectionHelper.getPort());
        }

    }


    public void startNsdService() {
        // Registers only when this is not a restart after a disconnect, because the existing
        // registration is kept in that case. A registration that is still there is withdrawn
        // first, as when the restart could not keep its port.
        if (!connectionHelper.isRestartedAfterDisconnect()) {
            tearDownNsdService();
            // JmDNSConnector is chosen only on API level 26 exactly. Every other level uses
            // NsdConnector. The device model is the advertised service name.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {

                bonjourConnector = new JmDNSConnector(this, connectionHelper);
            } else {
                bonjourConnector = new NsdConnector(this, connectionHelper);
            }

            bonjourConnector.registerService(Build.MODEL);
        }
    }

    private void createFragments() {
        privacyStatementFragment = new PrivacyStatementFragment();
        pairingFragment = new PairingFragment();
        connectionWaitFragment = new ConnectionWaitFragment();
        disclaimerFragment = new DisclaimerFragment();
        captureFragment = new CaptureFragment();
    }

    /**
     * The order of this list is the order of the FragmentTyp values 0 to 4, which replaceFragment
     * receives, so the list and the enum must change together.
     */
    private List<Fragment> addFragments() {
        List<Fragment> frags = new ArrayList<>();
        frags.add(privacyStatementFragment);
        frags.add(pairingFragment);
        frags.add(connectionWaitFragment);
        frags.add(disclaimerFragment);
        frags.add(captureFragment);

        return frags;
    }

    private void loadPrivacyStatementFragment() {
        if (isVisible) {
            currDisplayFragment = FragmentTyp.PRIVACY_STATEMENT.getValue();

            fragmentLoader.replaceFragment(FragmentTyp.PRIVACY_STATEMENT.getValue());
        }
    }

    private void loadPairingFragment() {
        if (isVisible) {
            currDisplayFragment = FragmentTyp.PAIRING_CODE.getValue();

            fragmentLoader.replaceFragment(FragmentTyp.PAIRING_CODE.getValue(), "pairingCode", pairingCode);
        }
    }

    public void loadConnectionWaitFragment() {
        if (isVisible) {
            currDisplayFragment = FragmentTyp.CONNECTION_WAIT.getValue();

            fragmentLoader.replaceFragment(FragmentTyp.CONNECTION_WAIT.getValue(), "hostName", connectionHelper.getHostName());
        }
    }

    public void loadDisclaimerFragment(ClientMessageInfo info) {
        if (isVisible) {
            currDisplayFragment = FragmentTyp.DISCLAIMER.getValue();

            fragmentLoader.replaceFragment(FragmentTyp.DISCLAIMER.getValue(), "disclaimerText", info.getDisclaimerText());
            // The pen colour is stored in ConnectionHelper only when the disclaimer is actually
            // shown, since the whole block is skipped while the activity is not visible.
            connectionHelper.setPenColor(info.getPenColor());
        }
    }


    public void loadCaptureFragment(ClientMessageInfo info) {
        if (isVisible) {
            currDisplayFragment = FragmentTyp.CAPTURE.getValue();
            fragmentLoader.replaceFragment(FragmentTyp.CAPTURE.getValue(), "penColor", info.getPenColor());
        }
    }


    /**
     * Every preference in this class lives in one private file named after the package with
     * "_preferences" appended.
     */
    private void putPrivacyStatementConfirmationFlag() {
        SharedPreferences sharedPref = this.getSharedPreferences(
                this.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(PRIVACY_STATEMENT, true);
        editor.apply();
    }

    private boolean getPrivacyStatementConfirmationFlag() {
        SharedPreferences sharedPref = this.getSharedPreferences(
                this.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // A missing key gives false, so the statement is shown on first start.
        if (sharedPref.contains(PRIVACY_STATEMENT)) {
            return sharedPref.getBoolean(PRIVACY_STATEMENT, false);
        }
        return false;
    }

    //OnClickListener in xml
    public void onUpdateClick(View view) {
        SharedPreferences sharedPref = this.getSharedPreferences(
                this.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();


        TextView pairingCodeView = findViewById(R.id.idEnd);
        this.pairingCode = PairingCodeGenerator.generatePairingCode(6);
        connectionHelper.setPairingCode(pairingCode);
        pairingCodeView.setText(pairingCode);


        editor.putString("pairingCode", this.pairingCode);
        editor.apply();
    }


    /**
     * Keeps the pairing code stable across starts: a stored code is reused, and only the first
     * start generates and stores a new six-character code.
     */
    private void storePairingCode() {
        SharedPreferences sharedPref = this.getSharedPreferences(
                this.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        if (sharedPref.contains("pairingCode")) {
            this.pairingCode = sharedPref.getString("pairingCode", null);
        } else {
            this.pairingCode = PairingCodeGenerator.generatePairingCode(6);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("pairingCode", this.pairingCode);
            editor.apply();
        }
        connectionHelper.setPairingCode(this.pairingCode);
    }

    public void refresh_click(View v) {
        refresh(true);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        // Interface method
    }

    public void refresh(boolean sendToClient) {
        // Message codes are 0 = sign, 1 = close, 2 = refresh. sendToClient is true when the
        // client is to be told, as after a button press in the layout.
        signingProcessController.sendMessage(2, sendToClient);
    }

    public void close_click(View v) {
        close(true);
    }

    public void close(boolean sendToClient) {
        signingProcessController.sendMessage(1, sendToClient);
    }

    public void sign_click(View v) {
        sign(true);
    }

    public void sign(boolean sendToClient) {
        signingProcessController.sendMessage(0, sendToClient);
    }

    //OnClickListener in xml
    public void disclaimerConfirmed(View view) {
        // Sends 1 for confirmed and 0 for dismissed, each with the current time in milliseconds.
        signingProcessController.sendDisclaimerMessage(1, System.currentTimeMillis());
    }

    //OnClickListener in xml
    public void disclaimerDismissed(View view) {
        signingProcessController.sendDisclaimerMessage(0, System.currentTimeMillis());
    }

    //OnClickListener in xml
    public void privacyStatementConfirmed(View view) {
        putPrivacyStatementConfirmationFlag();
        // apply updates the in-memory preferences at once, so this read sees the flag that was
        // just written even before it reaches disk.
        if (getPrivacyStatementConfirmationFlag()) {
            loadInitialState(false);
        } else {
            finish();
        }
    }

    //OnClickListener in xml
    public void privacyStatementDismissed(View view) {
        finish();
    }


    /**
     * The back key, on its first press without repeats, sends the task to the back instead of
     * finishing the activity. The connection and the service keep running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Clears the waiting and restart state first. While the client waits for the connection or for
     * the disclaimer, a CancelSignatureTask runs. From every other screen, sockets, threads and
     * discovery are torn down at once.
     */
    public void doTasksBeforeGoingToBackGround() {
        resetConnectionInfos();
        if (currDisplayFragment == FragmentTyp.CONNECTION_WAIT.getValue() || currDisplayFragment == FragmentTyp.DISCLAIMER.getValue()) {
            new CancelSignatureTask(connectionHelper).execute();
        } else {
            continueWithBackgroundTasks();
        }


    }

    public void continueWithBackgroundTasks() {
        tearDownAndGoBackGround();
    }

    /**
     * An old port of -1 and a cleared restart flag make the next start a fresh one that registers
     * discovery again.
     */
    private void resetConnectionInfos() {
        connectionHelper.setWaitForSigning(false);
        connectionHelper.setRestartedAfterDisconnect(false);
        connectionHelper.setOldPort(-1);
        connectionHelper.setGoingToBackground(true);
    }

    private void closeSocketConnections() {

        if (serverHandler != null) {
            serverHandler.tearDown();
            serverHandler.interrupt();
        }
    }

    private void stopBackgroundThreads() {
        if (signingProcessController != null) {
            signingProcessController.stopSigningProcess();
        }

        if (connectionHelper != null) {
            connectionHelper.stopMessageControllerThreads();
        }
    }

    public void tearDownAndGoBackGround() {
        tearDown();
        tearDownNsdService();
    }

    /**
     * Closes the server socket and interrupts its thread before stopping the signing and message
     * threads. Each step is skipped when its object is null.
     */
    public void tearDown() {
        closeSocketConnections();
        stopBackgroundThreads();
    }

    public void tearDownNsdService() {
        if (bonjourConnector != null) {
            bonjourConnector.unRegisterService();
        }
    }

    /**
     * A missing PowerManager counts as a screen that is off.
     */
    private boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return false;
        } else {
            return powerManager.isInteractive();
        }
    }

    /**
     * The size is in pixels for the orientation at the time of the call. onCreate measures it only
     * once, so later rotations do not change the size given to ServerHandler.
     */
    public Pair getScreenSize() {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();

        return Pair.create(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * Screen identifiers, where each value equals the fragment's position in the list from
     * addFragments.
     */
    public enum FragmentTyp {
        PRIVACY_STATEMENT(0),
        PAIRING_CODE(1),
        CONNECTION_WAIT(2),
        DISCLAIMER(3),
        CAPTURE(4);

        private final int value;

        private FragmentTyp(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
