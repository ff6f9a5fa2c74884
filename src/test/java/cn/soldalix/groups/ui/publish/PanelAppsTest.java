package cn.soldalix.groups.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;

/** Apps of the home's publish panel, each from the start to its send: 会议 1040, 课堂考勤 123701. */
@RunWith(RobolectricTestRunner.class)
public class PanelAppsTest {

    @Rule
    public final TestRule atRest = AppRunner.atRest();

    private final AppRunner runner = new AppRunner();

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    /**
     * A meeting: its name, its members (the picker starts with all; 张校长 is left out), tomorrow from 9 to 10 and a
     * room the server lists free then; it is sent, heads the group's list and opens its detail.
     */
    @Test
    public void meetingIsPublishedInAFreeRoom() {
        openApp("会议");
        Activity form = runner.front();
        runner.type(R.id.meeting_title, "期中考试质量分析会");
        runner.click(R.id.member_item);
        runner.run(20000, () -> runner.front() instanceof GroupMembers && runner.viewTree().contains("张校长"));
        runner.tapRow((ListView) runner.front().findViewById(R.id.list), "张校长");
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front() == form);
        Calendar nine = Calendar.getInstance();
        nine.add(Calendar.DATE, 1);
        nine.set(nine.get(Calendar.YEAR), nine.get(Calendar.MONTH), nine.get(Calendar.DATE), 9, 0, 0);
        long tomorrow9 = nine.getTimeInMillis();
        String day = new SimpleDateFormat("yyyy-MM-dd").format(nine.getTime());
        DateHourPicker picker = (DateHourPicker) form.findViewById(R.id.date_picker);
        runner.click(R.id.start_time_item);
        picker.setDate(new Date(tomorrow9));
        picker.findViewById(R.id.ok).performClick();
        runner.click(R.id.end_time_item);
        picker.setDate(new Date(tomorrow9 + 3600000L));
        picker.findViewById(R.id.ok).performClick();
        runner.click(R.id.address_time_item);
        runner.run(20000, () -> runner.front() != form && runner.viewTree().contains("第一会议室"));
        Activity rooms = runner.front();
        AppRunner.find(rooms.getWindow().getDecorView(), RecyclerView.class).getChildAt(0).performClick();
        runner.run(10000, () -> runner.front() == form && runner.viewTree().contains("第一会议室"));
        runner.type(R.id.text, "各科老师带上成绩单。");
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, form::isFinishing);
        runner.run(20000, () -> runner.front() instanceof Main && runner.viewTree().contains("期中考试质量分析会"));
        Activity home = runner.front();
        ListView cards = AppRunner.find(home.findViewById(R.id.refresh_list), ListView.class);
        cards.getChildAt(0).findViewById(R.id.expand_text).performClick();
        runner.run(20000, () -> runner.front() != home && runner.viewTree().contains("各科老师带上成绩单。"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("期中考试质量分析会"));

        // the server keeps the meeting with its members, its hour and the room picked
        Message sent = newest("200001");
        assertEquals("1040", sent.getType());
        String kept = new Gson().toJson(sent);
        assertTrue(kept, kept.contains("\"addressId\":\"9201\"") && kept.contains("\"address\":\"第一会议室\""));
        assertTrue(kept, kept.contains("\"startTime\":\"" + day + " 09:00:00\"") && kept.contains("\"endTime\":\"" + day + " 10:00:00\""));
        assertTrue(kept, kept.contains("\"userId\":10002") && !kept.contains("\"userId\":10003"));
    }

    /**
     * 课堂考勤 (123701): Bluetooth on, location allowed and a GPS fix inside the group's clock-in place (the server's
     * rule: 300 m around the school); the GPS way is picked and the punch goes out as the group's attendance message.
     */
    @Test
    public void staffClocksInByGpsInsideTheSchoolsPlace() {
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        openApp("课堂考勤");
        Activity form = runner.front();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9925);
        here.setLongitude(116.3549);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        View gps = form.findViewById(R.id.gps_item);
        runner.run(20000, () -> Boolean.TRUE.equals(gps.getTag(R.id.custom_id)));
        gps.performClick();
        runner.click(R.id.container);
        runner.run(20000, form::isFinishing);
        assertTrue(runner.viewTree(), form.isFinishing());

        Message punch = newest("200001");
        assertEquals("123701", punch.getType());
        String kept = new Gson().toJson(punch);
        assertTrue(kept, kept.contains("\"latitude\":\"39.9925\"") && kept.contains("\"longitude\":\"116.3549\""));
        assertTrue(kept, punch.getMsgJson().contains("\"deviceType\":\"GPS\""));
    }

    /** The newest message the server lists for the group. */
    private Message newest(String groupNumber) {
        GetMessageListOptions options = new GetMessageListOptions();
        options.setGroupNumber(groupNumber);
        AtomicReference<Response> list = new AtomicReference<>();
        MessageService.getInstance(RuntimeEnvironment.getApplication())
                .getMessageList(options, 1, null, UserInfo.get().getUserId(), 1, null, list::set);
        runner.run(20000, () -> list.get() != null);
        return ((MessageListResp) list.get().getData()).getMessages().get(0);
    }

    /**
     * Logs in (once a class), then from the home opens the publish screen and taps the app of that name in its panel;
     * each app of the home's group shows once in the panel.
     */
    private void openApp(String name) {
        runner.logInToTheHome();
        runner.click(R.id.publish_new);
        runner.run(20000, () -> runner.front() instanceof PublishMessage);
        Activity base = runner.front();
        runner.click(R.id.apps);
        runner.run(1000, null);
        AppsEntryViewPager pager = AppRunner.find(base.getWindow().getDecorView(), AppsEntryViewPager.class);
        java.util.Map<GridView, java.util.List<String>> pages = new java.util.IdentityHashMap<>();
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            runner.run(200, null);
            for (int i = 0; i < pager.getChildCount(); i++) {
                GridView grid = (GridView) pager.getChildAt(i);
                java.util.List<String> cells = new java.util.ArrayList<>();
                pages.put(grid, cells);
                for (int j = 0; j < grid.getChildCount(); j++) {
                    cells.add(PublishKindsTest.text(grid.getChildAt(j)).trim());
                    if (runner.front() == base && cells.get(j).equals(name)) {
                        grid.performItemClick(grid.getChildAt(j), j, j);
                        runner.run(10000, () -> runner.front() != base);
                    }
                }
            }
        }
        java.util.List<String> apps = new java.util.ArrayList<>();
        pages.values().forEach(apps::addAll);
        assertEquals(apps.toString(), new java.util.HashSet<>(apps).size(), apps.size());
    }
}
