/*
 * Registers MGProvider under its authority before each test, then writes through GroupManager,
 * MessageService and the ContentResolver, and reads back through ContentHelper and MessageQuery.
 * Group rows, member rows, message rows, unread counts and drafts are all keyed by user, so each
 * test checks that u1 sees its data and u2 does not. Messages go to a URI derived from their group
 * number, so another group's URI does not find them. saveGroup builds one reply for group g100
 * whose status can be varied, so a test can save the group and then save it again as removed.
 */
package cn.soldalix.groups.logic.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageQuery;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.utils.JsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * What MGProvider stores and ContentHelper reads back: groups and members of a group-list reply,
 * per user; a group the server marks removed; messages in the table of their own group.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class ContentStoreTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Registration must come before any resolver call, or the resolver has no provider for
        // this authority.
        Robolectric.setupContentProvider(MGProvider.class, ContentUris2.AUTHORITY);
    }

    /**
     * The reply has one group, g100, and one member relation, for u1.
     */
    private void saveGroup(String status) {
        GroupResp resp = JsonUtils.getGson().fromJson("{\"code\":1,"
                + "\"groups\":[{\"id\":11,\"groupId\":\"g100\",\"name\":\"一班\",\"type\":\"2\",\"status\":\"" + status + "\"}],"
                + "\"relations\":[{\"id\":21,\"groupId\":\"g100\",\"userId\":\"u1\",\"name\":\"张老师\",\"userType\":\"2\"}]}",
                GroupResp.class);
        assertTrue(GroupManager.saveGroups(context, resp, "u1", false, false, 0));
    }

    @Test
    public void groupListReplyIsReadBackForItsUserOnly() {
        saveGroup("1");

        ContentHelper.ContentRecord group = ContentHelper.ContentRecord.query(context,
                ContentUris2.Groups.CONTENT_URI, "g100", "u1");
        assertNotNull(group);
        assertEquals("一班", group.getName());
        // The JSON gives id 11 as a number, and the record returns it as the string "11".
        assertEquals("11", group.getId());
        // The same groupId asked for under u2 finds nothing, because rows are kept per user.
        assertNull(ContentHelper.ContentRecord.query(context, ContentUris2.Groups.CONTENT_URI, "g100", "u2"));
        assertEquals(1, GroupManager.queryGroups(context, "u1").size());
        assertEquals(0, GroupManager.queryGroups(context, "u2").size());

        ContentHelper.GroupMember member = ContentHelper.GroupMember.find(context, "g100", "u1", "u1");
        assertNotNull(member);
        assertEquals("张老师", member.getName());
        assertEquals("2", ContentHelper.GroupMember.queryUserType(context, "g100", "u1", "u1"));
        // u9 is not in the reply's relations, so isMember is false.
        assertFalse(ContentHelper.GroupMember.isMember(context, "g100", "u9", "u1"));
    }

    @Test
    public void fullReloadReplacesTheUsersGroups() {
        saveGroup("1");
        // This reply has no relations and no status field.
        GroupResp resp = JsonUtils.getGson().fromJson("{\"code\":1,"
                + "\"groups\":[{\"id\":11,\"groupId\":\"g100\",\"name\":\"一班\",\"type\":\"2\"}]}", GroupResp.class);
        assertTrue(GroupManager.saveGroups(context, resp, "u1", true, false, 0));
        // Saving the same reply twice with the fourth argument true still leaves one group for u1,
        // not two.
        assertTrue(GroupManager.saveGroups(context, resp, "u1", true, false, 0));

        assertEquals(1, GroupManager.queryGroups(context, "u1").size());
    }

    @Test
    public void groupMarkedRemovedIsDeleted() {
        saveGroup("1");
        // The second save, with status "d", removes the row that the first save wrote.
        saveGroup("d");

        assertNull(ContentHelper.ContentRecord.query(context, ContentUris2.Groups.CONTENT_URI, "g100", "u1"));
        assertTrue(GroupManager.queryGroups(context, "u1").isEmpty());
    }

    @Test
    public void messageIsKeptInTheTableOfItsGroup() {
        Uri first = MessageService.getMessageUri("g100");
        ContentValues values = new ContentValues();
        values.put("userId", "u1");
        values.put("msgId", "m1");
        values.put("content", "明天春游");
        // The value ls -10 is read back below as the send state.
        values.put("ls", -10);
        // No categoryName column is put, so the value read back comes from this json field.
        values.put("json", "{\"id\":\"m1\",\"categoryName\":\"通知\"}");
        context.getContentResolver().insert(first, values);

        ContentHelper.ChannelRecord record = ContentHelper.ChannelRecord.query(context, first, "m1", "u1");
        assertNotNull(record);
        assertEquals("明天春游", record.getContent());
        assertEquals("通知", record.getCategoryName());
        assertEquals(-10, ContentHelper.MessageRecord.getSendState(context, first, "m1", "u1"));
        // The g200 URI does not hold m1, so each group has its own message table.
        assertNull(ContentHelper.ChannelRecord.query(context, MessageService.getMessageUri("g200"), "m1", "u1"));
        assertNull(ContentHelper.ChannelRecord.query(context, first, "m1", "u2"));

        // updateFlag returns true here, and the flag is then read back as the string "1" in
        // answerFlag.
        assertTrue(ContentHelper.ChannelRecord.updateFlag(context, first, "m1", "u1", null, 1));
        assertEquals("1", ContentHelper.ChannelRecord.query(context, first, "m1", "u1").field("answerFlag"));
    }

    private void unread(String groupNumber, String type, int count) {
        ContentValues values = new ContentValues();
        values.put("userId", "u1");
        values.put("gNo", groupNumber);
        values.put("type", type);
        // Each insert is one row of a count per group and type, and queryUnreadStats sums these
        // rows.
        values.put("C_COUNT", count);
        context.getContentResolver().insert(ContentUris2.MessageTable.CONTENT_URI, values);
    }

    @Test
    public void unreadCountsAddUpPerGroupAndClearWhenAllRead() {
        unread("g100", "1001", 2);
        unread("g100", "1005", 1);
        unread("g200", "1001", 4);

        MessageQuery query = new MessageQuery(context);
        MessageQuery.UnreadStats stats = query.queryUnreadStats("u1");
        // The total is 2 + 1 + 4 = 7, and g100's count is 2 + 1 = 3.
        assertEquals(7, stats.total);
        assertEquals(Integer.valueOf(3), stats.counts.get("g100"));
        assertEquals(0, query.queryUnreadStats("u2").total);

        // After markAllRead, the total drops to g200's 4, and g100 has no entry in counts rather
        // than a 0.
        MessageService.markAllRead(context, "g100", "u1");
        stats = query.queryUnreadStats("u1");
        assertEquals(4, stats.total);
        assertNull(stats.counts.get("g100"));
    }

    @Test
    public void draftIsKeptPerGroupTypeAndUserUntilDeleted() {
        Message first = new Message();
        first.setContent("草稿一");
        MessageService.saveDraft(context, first, "g100", "1001", "u1");
        Message second = new Message();
        second.setContent("草稿二");
        // The second draft under the same group, type and user replaces the first.
        MessageService.saveDraft(context, second, "g100", "1001", "u1");

        assertEquals("草稿二", MessageService.getDraft(context, "g100", "1001", "u1").getContent());
        // Another type, 1005, or another user, u2, has no draft, so drafts are keyed by group,
        // type and user.
        assertNull(MessageService.getDraft(context, "g100", "1005", "u1"));
        assertNull(MessageService.getDraft(context, "g100", "1001", "u2"));

        MessageService.deleteDraft(context, "g100", "1001", "u1");
        assertNull(MessageService.getDraft(context, "g100", "1001", "u1"));
    }
}
