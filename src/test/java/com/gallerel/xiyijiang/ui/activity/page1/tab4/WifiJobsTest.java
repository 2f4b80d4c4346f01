/*
 * Tests 设备配网. The phone joins a smart machine's own access point, sends the machine the store's
 * Wi-Fi name and password, then waits for it to come online. phoneOnTheMachinesAccessPoint() puts
 * the store's Wi-Fi on the server and sets the phone online, with location on and joined to the
 * machine's access point. phoneBackOnTheShopsWifi() switches the phone back and broadcasts the
 * network change the detail screen reacts to. Machines are rows of the server's smartMachines
 * table, which the tests read and change while the screen polls. Each wait check idles the main
 * looper by 500 ms, so the screen's timed steps run.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.Printers;
import com.gallerel.xiyijiang.R;
import com.google.gson.JsonObject;

import java.net.InetAddress;
import java.time.Duration;

import laundry.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** A smart machine joins the store's Wi-Fi (设备配网), from 外设管理's machine list. */
@RunWith(RobolectricTestRunner.class)
public class WifiJobsTest extends AppTest {

    @After
    public void nextTapPasses() {
        Printers.pause();
    }

    @Test
    public void machineGetsTheStoresWifiThroughItsAccessPoint() throws Exception {
        // The phone and the store's Wi-Fi are set up before any screen reads them.
        WifiManager wifi = phoneOnTheMachinesAccessPoint();

        Activity equipment = PrinterJobsTest.equipment();
        RecyclerView machines = equipment.findViewById(R.id.recycler_deviceinfo);
        // The server lists one machine at first, shown as 离线.
        waitFor(() -> machines.getChildCount() == 1);
        assertTrue(texts(machines).contains("离线"));
        machines.getChildAt(0).performClick();
        Activity detail = startNext(equipment);
        assertEquals("设备编码：XYJ0001", ((TextView) detail.findViewById(R.id.tv_deviceCode)).getText().toString());

        // connected to the machine's Wi-Fi: 开始配网 sends it the store's Wi-Fi
        Printers.pause();
        detail.findViewById(R.id.tv_connectNetwork).performClick();
        // machine is the live server row, so its fields change as the app calls the server.
        JsonObject machine = StubServer.state().table("smartMachines").get(0).getAsJsonObject();
        waitFor(() -> {
            // Advances the main looper's clock between checks, so the screen's delayed steps run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return machine.get("online").getAsBoolean();
        });
        // The server received the store's Wi-Fi name and a status of 2.
        assertEquals("JYF-Shop", machine.get("wifi").getAsString());
        assertEquals(2, machine.get("status").getAsInt());
        TextView path = detail.findViewById(R.id.tv_path);
        // The config request carries the store's SSID and password as query parameters.
        assertTrue(path.getText().toString(), path.getText().toString().contains("http://192.168.4.1/wfconfig?ssid=JYF-Shop&pwd=88888888&app_info="));

        // the machine restarts on the store's Wi-Fi, the phone falls back to it and sees the machine online
        phoneBackOnTheShopsWifi(wifi);
        TextView finish = detail.findViewById(R.id.tv_hint_finish);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return "配网完成".contentEquals(finish.getText());
        });
    }

    /** 设备配网 when the machine cannot reach the store's Wi-Fi, in a store with another machine switched off: after its 15 s the screen shows the restart failed. */
    @Test
    public void machineThatNeverComesOnlineFailsAfterItsTime() throws Exception {
        JsonObject machine = StubServer.state().table("smartMachines").get(0).getAsJsonObject();
        // The second machine is a copy with its own sn, status 2 and apMode false, so the list
        // shows two rows.
        JsonObject other = machine.deepCopy();
        other.addProperty("sn", "XYJ0002");
        other.addProperty("status", 2);
        other.addProperty("apMode", false);
        StubServer.state().table("smartMachines").add(other);
        WifiManager wifi = phoneOnTheMachinesAccessPoint();

        Activity equipment = PrinterJobsTest.equipment();
        RecyclerView machines = equipment.findViewById(R.id.recycler_deviceinfo);
        waitFor(() -> machines.getChildCount() == 2);
        machines.getChildAt(0).performClick();
        Activity detail = startNext(equipment);
        Printers.pause();
        detail.findViewById(R.id.tv_connectNetwork).performClick();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return machine.get("online").getAsBoolean();
        });
        // the machine restarts but cannot reach the store's Wi-Fi: it stays offline
        machine.addProperty("online", false);
        // Back on the store's Wi-Fi with the machine offline, the screen keeps waiting until its
        // time runs out.
        phoneBackOnTheShopsWifi(wifi);
        TextView time = detail.findViewById(R.id.tv_timeTwo);
        // At 500 ms a check, the 15 s run out after about 30 checks.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return time.getText().toString().startsWith("配网失败耗时");
        });
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_hint_deviceRestart).getVisibility());
    }

    /** The store's Wi-Fi as the merchant entered it; the phone online, location on, on the Wi-Fi of machine XYJ0001's access point. */
    private static WifiManager phoneOnTheMachinesAccessPoint() throws Exception {
        // The shop's Wi-Fi name and password are what the app sends to the machine.
        JsonObject shop = StubServer.state().shop("64a000000000000000000011");
        shop.addProperty("wifiName", "JYF-Shop");
        shop.addProperty("wifiPwd", "88888888");
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        // Gives the active network the internet capability, so the phone counts as online.
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Fine location is granted and GPS is on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo joined = ShadowWifiInfo.newInstance();
        // SSIDs are set in quotes, as WifiInfo reports them.
        shadowOf(joined).setSSID("\"xiyijiang-XYJ0001\"");
        // The phone's address on the machine's access-point network.
        shadowOf(joined).setInetAddress(InetAddress.getByName("192.168.4.2"));
        shadowOf(wifi).setConnectionInfo(joined);
        return wifi;
    }

    /** The phone falls back to the store's Wi-Fi. */
    private static void phoneBackOnTheShopsWifi(WifiManager wifi) {
        WifiInfo shopWifi = ShadowWifiInfo.newInstance();
        shadowOf(shopWifi).setSSID("\"JYF-Shop\"");
        // Only the connection info changes here; the broadcast below is what tells the app.
        shadowOf(wifi).setConnectionInfo(shopWifi);
        // The broadcast carries a connected Wi-Fi NetworkInfo, the change the detail screen waits
        // for.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED)));
    }
}
