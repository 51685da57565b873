/*
 * Drives the clock-in place screens under Robolectric: the Wi-Fi and GPS setting screen reached
 * from the store dashboard, the map picker it starts for a result, and the older Wi-Fi screen
 * built directly. Tests seed STORE's wifiSettings row, fake the phone's network or location
 * through Android shadows, click the screen's views, then read the saved row back with saved().
 * PlacesGeocoder answers every Geocoder from the static PLACES list, which places() refills before
 * each test, so map addresses follow from its two points. A child screen's result code and intent
 * reach its parent only when a test hands them over with receiveResult.
 */
package com.norvofen.arpayoerjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.norvofen.arpayoerjp.v2.store.ActivityDetailstore_v2;
import com.norvofen.arpayoerjp.wifi.ActivityGpsMap;
import com.norvofen.arpayoerjp.wifi.ActivityRenewalWifiSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The clock-in place (ActivityRenewalWifiSetting, ActivityGpsMap) from the dashboard, and the old Wi-Fi screen started directly. */
@Config(shadows = ClockInPlaceTest.PlacesGeocoder.class)
public class ClockInPlaceTest extends StoreTest {
    /**
     * The two geocoder address lines; map text and saved gpsAdres are compared against these
     * constants, so changing one changes what the map searches and taps resolve to.
     */
    private static final String DOGENZAKA = "東京都渋谷区道玄坂1-2-3";
    private static final String SHIBUYA = "日本、〒150-0002 東京都渋谷区渋谷2-21-1";

    /**
     * The host's geocoder: Robolectric's keeps its addresses per Geocoder object, and the app makes a new one for each
     * lookup, so this one answers every Geocoder from PLACES: a name by the addresses holding it, a point by the nearest.
     */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        /**
         * Static because Robolectric makes a shadow per Geocoder and the app's instances can't be
         * reached from a test. It is shared by every test in the JVM, so places() empties and
         * refills it first. Name lookups return matches in this list's order.
         */
        static final List<Address> PLACES = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            for (Address a : PLACES) if (a.getAddressLine(0).contains(name) && found.size() < max) found.add(a);
            return found;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Sorts a copy so PLACES keeps its order for name lookups. Distance is plain degrees.
            // For example, a tap 0.0001° south and west of DOGENZAKA is about 0.00014 from it and
            // about 0.0052 from SHIBUYA, so DOGENZAKA comes first.
            List<Address> nearest = new ArrayList<>(PLACES);
            nearest.sort((a, b) -> Double.compare(distance(a, latitude, longitude), distance(b, latitude, longitude)));
            // Math.min keeps subList in range when max is larger than the two places; the result
            // is a view of the sorted copy.
            return nearest.subList(0, Math.min(max, nearest.size()));
        }

        private static double distance(Address a, double latitude, double longitude) {
            return Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude);
        }
    }

    private static Address place(String line, double latitude, double longitude) {
        Address address = new Address(Locale.JAPAN);
        address.setAddressLine(0, line);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    @Before
    public void places() {
        // PLACES is static, so without clearing it would gain two more entries each test and name
        // lookups would return duplicates.
        PlacesGeocoder.PLACES.clear();
        PlacesGeocoder.PLACES.add(place(DOGENZAKA, 35.6580, 139.6980));
        PlacesGeocoder.PLACES.add(place(SHIBUYA, 35.6590, 139.7030));
    }

    /** The phone is on a Wi-Fi network. */
    private static void phoneOnWifi(String ssid, String bssid) {
        Context app = RuntimeEnvironment.getApplication();
        // Makes Wi-Fi the connected network for connectivity checks. Tests that never call
        // phoneOnWifi depend on its absence to reach the connect-Wi-Fi toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Wrapped in quotes the way WifiInfo.getSSID reports a UTF-8 network name; the assertions
        // expect the bare name on screen and in the saved row.
        shadowOf(info).setSSID("\"" + ssid + "\"");
        // bssid may be null, as theWifiCheckShowsBeforeTheAccessPointIsKnown passes, to model a
        // connection whose access point isn't known yet.
        shadowOf(info).setBSSID(bssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** The device has no mobile radio (a Wi-Fi only tablet), so it reports no mobile network. */
    private static void noMobileRadio() {
        Context app = RuntimeEnvironment.getApplication();
        // A null NetworkInfo for TYPE_MOBILE makes mobile queries return null, as on a device
        // without a mobile radio. The two tablet tests check that both Wi-Fi screens still open
        // this way.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    }

    private static ActivityRenewalWifiSetting wifiSetting() {
        // Builds and sets up the setting screen directly with only the storeId extra, without
        // going through the dashboard.
        return Robolectric.buildActivity(ActivityRenewalWifiSetting.class, intent(ActivityRenewalWifiSetting.class).putExtra("storeId", STORE))
                .setup().get();
    }

    private static JSONObject saved() {
        // Reads STORE's wifiSettings row back from the server data; tests treat a null result as
        // no row saved.
        return serverRow("wifiSettings", "s_storeId", STORE);
    }

    private static void seedPlace(String mac, String name, int wifi, String address, int gps) {
        // Replaces the whole wifiSettings array with one row for STORE. The coordinates stay fixed
        // whatever address is passed. The wifi and gps arguments are the 0/1 check flags that
        // tests later read as wifiSttus and gpsSttus.
        seed(data -> data.put("wifiSettings", new JSONArray().put(new JSONObject().put("s_storeId", STORE).put("macAdres", mac)
                .put("wifiNm", name).put("wifiSttus", wifi).put("gpsAdres", address).put("gpsLatitude", 35.658)
                .put("gpsLongitude", 139.698).put("gpsSttus", gps))));
    }

    @Test
    public void registeringThePhonesWifiTurnsItsCheckOnAndTheGpsOffAndTheDashboardShowsIt() {
        // Starts with the GPS check on at SHIBUYA and the Wi-Fi check off with no usable MAC, so
        // turning Wi-Fi on must also switch GPS off.
        seedPlace("null", "", 0, SHIBUYA, 1);
        phoneOnWifi("StoreWifi", "aa:bb:cc:dd:ee:ff");
        ActivityDetailstore_v2 dashboard = storeDashboard().get();
        dashboard.findViewById(R.id.detail_wifi).performClick();
        // The dashboard starts the setting screen for a result with request code 1. The screen is
        // then built from that very intent, so its extras are the dashboard's.
        ShadowActivity.IntentForResult started = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        ActivityRenewalWifiSetting screen = Robolectric.buildActivity(ActivityRenewalWifiSetting.class, started.intent).setup().get();

        screen.findViewById(R.id.ib_wifi_toggle).performClick();
        // The toggle asks for confirmation, which confirm() accepts. waitUntil then polls until
        // the connected name shows the phone's network.
        confirm();
        waitUntil(() -> text(screen, R.id.tv_wifo_connectedWifiName).equals("StoreWifi"));
        JSONObject saved = saved();
        assertEquals("aa:bb:cc:dd:ee:ff", saved.optString("macAdres"));
        assertEquals(1, saved.optInt("wifiSttus"));
        // Registering Wi-Fi clears the GPS flag that was 1 in the seeded row.
        assertEquals(0, saved.optInt("gpsSttus"));
        screen.findViewById(R.id.ib_wifi_back).performClick();
        // Back reports result code 1 to the dashboard.
        assertEquals(1, shadowOf(screen).getResultCode());

        // Hands the dashboard code 1 with no data, as a return would. The Wi-Fi button then shows
        // the on image without a reload, and a newly built dashboard shows the saved name.
        shadowOf(dashboard).receiveResult(started.intent, 1, null);
        View wifiButton = dashboard.findViewById(R.id.detail_wifisetting);
        assertEquals(R.drawable.img_wifion, shadowOf(((ImageButton) wifiButton).getDrawable()).getCreatedFromResId());
        ActivityDetailstore_v2 reloaded = storeDashboard().get();
        assertEquals("StoreWifi", text(reloaded, R.id.wifi_state_text));
        assertTrue(reloaded.findViewById(R.id.ll_wifi_view).isShown());
    }

    @Test
    public void wifiCheckTurnsOffAndTheRegisteredWifiIsChanged() {
        seedPlace("11:22:33:44:55:66", "OldWifi", 1, "", 0);
        phoneOnWifi("NewWifi", "aa:bb:cc:dd:ee:ff");
        ActivityRenewalWifiSetting screen = wifiSetting();
        assertEquals("OldWifi", text(screen, R.id.tv_wifo_connectedWifiName));
        screen.findViewById(R.id.ib_wifi_toggle).performClick();
        // Turning the check off needs no confirm() here; the screen's result code reads 0 once it
        // is done.
        waitUntil(() -> shadowOf(screen).getResultCode() == 0);
        assertEquals(0, saved().optInt("wifiSttus"));

        screen.findViewById(R.id.ib_wifi_changeBtn).performClick();
        confirm();
        // The change button, after confirm(), swaps the registered network for the faked current
        // one; both MAC and name come from phoneOnWifi.
        waitUntil(() -> saved().optString("macAdres").equals("aa:bb:cc:dd:ee:ff"));
        assertEquals("NewWifi", saved().optString("wifiNm"));
        waitUntil(() -> text(screen, R.id.tv_wifo_connectedWifiName).equals("NewWifi"));
        // Like the other saving tests, this one ends by expecting StubServer.cleartext() to return
        // the empty JSON array text.
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void changingTheWifiWithoutWifiAsksToConnectAndKeepsTheRegisteredOne() {
        seedPlace("11:22:33:44:55:66", "OldWifi", 1, "", 0);
        // No phoneOnWifi call, so the phone has no Wi-Fi: the change is refused with a toast and
        // the seeded MAC stays.
        ActivityRenewalWifiSetting screen = wifiSetting();
        screen.findViewById(R.id.ib_wifi_changeBtn).performClick();
        assertEquals("wifiを接続してください。", ShadowToast.getTextOfLatestToast());
        assertEquals("11:22:33:44:55:66", saved().optString("macAdres"));
    }

    @Test
    public void theWifiCheckShowsBeforeTheAccessPointIsKnown() {
        seedPlace("11:22:33:44:55:66", "OldWifi", 1, "", 0);
        phoneOnWifi("OldWifi", null);
        // With an SSID but no BSSID, opening shows a check-Wi-Fi toast, yet the registered name
        // still comes from the server row.
        ActivityRenewalWifiSetting screen = wifiSetting();
        assertEquals("Wi-Fiを確認してください。", ShadowToast.getTextOfLatestToast());
        assertEquals("OldWifi", text(screen, R.id.tv_wifo_connectedWifiName));
    }

    @Test
    public void turningTheWifiCheckOnWithoutWifiAsksToConnect() {
        // No seeded row and no Wi-Fi: toggling on shows a toast, then starts the system Wi-Fi
        // settings, whose intent waitForStart returns.
        ActivityRenewalWifiSetting screen = wifiSetting();
        screen.findViewById(R.id.ib_wifi_toggle).performClick();
        assertEquals("wifiを接続してください。", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, waitForStart().getAction());
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void theClockInPlaceOpensOnATabletWithoutMobileRadio() {
        seedPlace("11:22:33:44:55:66", "OldWifi", 1, "", 0);
        phoneOnWifi("OldWifi", "11:22:33:44:55:66");
        noMobileRadio();
        // The registered name still loads with the mobile network reported as absent.
        ActivityRenewalWifiSetting screen = wifiSetting();
        assertEquals("OldWifi", text(screen, R.id.tv_wifo_connectedWifiName));
    }

    /** The map screen as the clock-in place screen starts it, with location allowed and a last known position. */
    private static ActivityGpsMap map(Intent intent, Location lastKnown) {
        // googleMap waits until the fragment has delivered its map, so callers act only after the
        // screen's map is ready.
        ActivityGpsMap screen = mapController(intent, lastKnown).get();
        googleMap(screen);
        return screen;
    }

    private static ActivityController<ActivityGpsMap> mapController(Intent intent, Location lastKnown) {
        Context app = RuntimeEnvironment.getApplication();
        // Permissions are granted before setup, so the screen has location access from the start.
        // theMapTakesTheCurrentPlaceWithApproximateLocationOnly instead grants after setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A null lastKnown leaves GPS without a fix, which is how the no-place and lifecycle tests
        // start.
        if (lastKnown != null) shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, lastKnown);
        return Robolectric.buildActivity(ActivityGpsMap.class, intent).setup();
    }

    /** The map object, once the map has handed it to the screen too. */
    private static GoogleMap googleMap(ActivityGpsMap screen) {
        // One-slot array so the callback lambda can store the map it is given.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        // getMapAsync may answer later than the call, so this waits for the callback before
        // returning.
        waitUntil(() -> map[0] != null);
        return map[0];
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void theMapTakesTheCurrentPlaceASearchedAddressOrATappedPoint() {
        // The last known fix, 0.0001° north-east of DOGENZAKA, is nearest to it. The address field
        // therefore fills with DOGENZAKA, and one marker is placed.
        ActivityGpsMap screen = map(intent(ActivityGpsMap.class), at(35.6581, 139.6981));
        EditText address = screen.findViewById(R.id.gpsmap_address);
        assertEquals(DOGENZAKA, address.getText().toString());
        assertEquals(1, googleMap(screen).markers.size());

        // This search text is a substring of SHIBUYA's line only, so the search moves both the
        // field and the camera target to SHIBUYA.
        address.setText("渋谷2-21");
        screen.findViewById(R.id.gpsmap_geocoder).performClick();
        assertEquals(SHIBUYA, address.getText().toString());
        assertEquals(35.6590, googleMap(screen).target.latitude, 1e-9);

        // Calls the map's stored click listener as a tap would; the tapped point is nearest
        // DOGENZAKA.
        googleMap(screen).clickListener.onMapClick(new LatLng(35.6579, 139.6979));
        assertEquals(DOGENZAKA, address.getText().toString());
        // Confirming returns result code 200 with the address, lat and lon of the last tap, not of
        // the searched place.
        screen.findViewById(R.id.gpsmap_result).performClick();
        assertEquals(200, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(DOGENZAKA, result.getStringExtra("address"));
        assertEquals(35.6579, result.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(139.6979, result.getDoubleExtra("lon", 0), 1e-9);
    }

    @Test
    public void theMapWithoutAPlaceAsksForOne() {
        // No fix and an empty field: search asks for an address first, and confirming asks for the
        // place again while the screen stays open.
        ActivityGpsMap screen = map(intent(ActivityGpsMap.class), null);
        screen.findViewById(R.id.gpsmap_geocoder).performClick();
        assertEquals("住所を入力した後検索を押してください。", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.gpsmap_result).performClick();
        assertEquals("位置を再度指定してください", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theMapLeftBeforeAFixStopsAskingForOne() {
        // Kept as a controller so the lifecycle can be driven. With no fix, the screen has
        // registered for location updates.
        ActivityController<ActivityGpsMap> screen = mapController(intent(ActivityGpsMap.class), null);
        googleMap(screen.get());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        // Leaving before any fix must remove every update listener from the LocationManager.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void theMapTakesTheCurrentPlaceWithApproximateLocationOnly() {
        // Provider and fix are ready but no permission is granted yet, so setup starts without
        // location access.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(35.6581, 139.6981));
        ActivityGpsMap screen = Robolectric.buildActivity(ActivityGpsMap.class, intent(ActivityGpsMap.class)).setup().get();
        // Only coarse location is granted. The screen then gets the answer to request 1 with fine
        // denied and coarse granted, as the system would deliver it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // Idling runs the work the result posted. Afterwards no dialog is open, and the address
        // still comes from the last known fix.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(DOGENZAKA, text(screen, R.id.gpsmap_address));
    }

    @Test
    public void thePlacePickedOnTheMapIsSavedAndItsGpsCheckSwitches() {
        seedPlace("11:22:33:44:55:66", "OldWifi", 1, "", 0);
        ActivityRenewalWifiSetting screen = wifiSetting();
        // The GPS change button starts ActivityGpsMap for a result. The map is built from that
        // intent at SHIBUYA's point, confirmed, and its result handed back to the setting screen.
        screen.findViewById(R.id.ib_gps_changeBtn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActivityGpsMap.class.getName(), className(started.intent));
        ActivityGpsMap map = map(started.intent, at(35.6590, 139.7030));
        map.findViewById(R.id.gpsmap_result).performClick();
        shadowOf(screen).receiveResult(started.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

        // The save is awaited by its GPS flag. The same save turns the Wi-Fi check off and stores
        // the picked address and coordinates.
        waitUntil(() -> saved().optInt("gpsSttus") == 1);
        JSONObject saved = saved();
        assertEquals(SHIBUYA, saved.optString("gpsAdres"));
        assertEquals(35.6590, saved.optDouble("gpsLatitude"), 1e-9);
        assertEquals(139.7030, saved.optDouble("gpsLongitude"), 1e-9);
        assertEquals(0, saved.optInt("wifiSttus"));
        ImageButton gpsToggle = screen.findViewById(R.id.ib_gps_toggle);
        // The toggle image is read through the resource it was created from, and waited for
        // because it changes after the save.
        waitUntil(() -> shadowOf(gpsToggle.getDrawable()).getCreatedFromResId() == R.drawable.toggle_on);
        assertEquals(SHIBUYA, text(screen, R.id.tv_gps_connectedWifiName));

        // Off, then on again: turning it back on keeps SHIBUYA, so toggling does not clear the
        // saved address.
        screen.findViewById(R.id.ib_gps_toggle).performClick();
        waitUntil(() -> saved().optInt("gpsSttus") == 0);
        screen.findViewById(R.id.ib_gps_toggle).performClick();
        waitUntil(() -> saved().optInt("gpsSttus") == 1);
        assertEquals(SHIBUYA, saved().optString("gpsAdres"));
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void aPickedPlaceWithAnAmpersandIsSavedWhole() {
        seedPlace("11:22:33:44:55:66", "OldWifi", 1, "", 0);
        ActivityRenewalWifiSetting screen = wifiSetting();
        screen.findViewById(R.id.ib_gps_changeBtn).performClick();
        // Builds the map's result by hand, with an address holding '&'; the saved gpsAdres must
        // keep the text after it.
        Intent picked = new Intent().putExtra("address", "渋谷2-21-1 A&Bビル").putExtra("lat", 35.659).putExtra("lon", 139.703);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, 200, picked);
        waitUntil(() -> saved().optInt("gpsSttus") == 1);
        assertEquals("渋谷2-21-1 A&Bビル", saved().optString("gpsAdres"));
    }

    @Test
    public void theOldWifiScreenRegistersTheScannedWifi() {
        // The old screen starts from a row with Wi-Fi off and GPS on at SHIBUYA. Registering Wi-Fi
        // here must leave gpsAdres as it was.
        seedPlace("11:22:33:44:55:66", "OldWifi", 0, SHIBUYA, 1);
        phoneOnWifi("StoreWifi", "aa:bb:cc:dd:ee:ff");
        Activity screen = Robolectric.buildActivity(ActivityWifisetting.class, intent(ActivityWifisetting.class).putExtra("storeId", STORE))
                .setup().get();
        assertEquals("등록된 WiFi: OldWifi", text(screen, R.id.wifi_text));
        // Refresh fills the SSID from the faked connection. The onOff click then sets the check,
        // so the add saves wifiSttus 1.
        screen.findViewById(R.id.wifi_refl).performClick();
        assertEquals("StoreWifi", text(screen, R.id.ssid));
        screen.findViewById(R.id.wifi_onOff).performClick();
        screen.findViewById(R.id.wifi_add).performClick();
        waitUntil(() -> saved().optString("macAdres").equals("aa:bb:cc:dd:ee:ff"));
        assertEquals("StoreWifi", saved().optString("wifiNm"));
        assertEquals(1, saved().optInt("wifiSttus"));
        assertEquals(SHIBUYA, saved().optString("gpsAdres"));
        // A second add after the save is expected to show a second toast, counted by
        // shownToastCount.
        screen.findViewById(R.id.wifi_add).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        screen.findViewById(R.id.add_store_back).performClick();
        // Back after a successful save returns RESULT_FIRST_USER.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(screen).getResultCode());
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void theOldWifiScreenReportsNoRegistrationTheServerRefused() {
        phoneOnWifi("StoreWifi", "aa:bb:cc:dd:ee:ff");
        // A store id with no server row makes registration fail; back then returns
        // RESULT_CANCELED.
        Activity screen = Robolectric.buildActivity(ActivityWifisetting.class, intent(ActivityWifisetting.class).putExtra("storeId", "no-such-store"))
                .setup().get();
        screen.findViewById(R.id.wifi_refl).performClick();
        screen.findViewById(R.id.wifi_add).performClick();
        waitUntil(() -> "wifi 등록을 실패하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
        screen.findViewById(R.id.add_store_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void theOldWifiScreenWantsAScanBeforeRegistering() {
        Activity screen = Robolectric.buildActivity(ActivityWifisetting.class, intent(ActivityWifisetting.class).putExtra("storeId", STORE))
                .setup().get();
        // Add without a refresh is refused before anything is saved, so STORE has no wifiSettings
        // row.
        screen.findViewById(R.id.wifi_add).performClick();
        assertEquals("wifi 검색을 실행해주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, saved());
        assertEquals("[]", StubServer.cleartext());
    }

    @Test
    public void theOldWifiScreenOpensOnATabletWithoutMobileRadio() {
        phoneOnWifi("StoreWifi", "aa:bb:cc:dd:ee:ff");
        noMobileRadio();
        Activity screen = Robolectric.buildActivity(ActivityWifisetting.class, intent(ActivityWifisetting.class).putExtra("storeId", STORE))
                .setup().get();
        // Without a mobile radio, the screen still shows the current network and can refresh it.
        assertEquals("StoreWifi", text(screen, R.id.tv_now_wifi));
        screen.findViewById(R.id.wifi_refl).performClick();
        assertEquals("StoreWifi", text(screen, R.id.ssid));
    }
}
