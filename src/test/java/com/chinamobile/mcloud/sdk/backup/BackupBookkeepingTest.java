/*
 * Exercises the backup SDK's local SQLite bookkeeping under Robolectric with a plain Application,
 * so no app-specific start-up code runs. Each test writes rows through the SDK helpers, or through
 * DBUtils.insert directly for failed messages, and reads them back through the SDK's query
 * methods. Before every test, setUp nulls two cached static fields by reflection; the upload-mark
 * tests keep their stores apart with a random user name instead.
 */
package com.chinamobile.mcloud.sdk.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.chinamobile.mcloud.sdk.backup.bean.sms.FailSMS;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSModel;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.UploadFile;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.db.BaseTable;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.db.LocalFileTable;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.db.uploadmark.IUploadMarkDao;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.db.uploadmark.UploadMarkDao;
import com.chinamobile.mcloud.sdk.backup.util.DBSMSFailUtil;
import com.chinamobile.mcloud.sdk.backup.util.DBUploadedSMSUtil;
import com.chinamobile.mcloud.sdk.backup.util.DBUtils;
import com.chinamobile.mcloud.sdk.backup.util.FastDownloadUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

/**
 * The backup SDK's local bookkeeping: messages already backed up, messages that failed, files
 * already downloaded and the upload marks of the photo backup are stored and read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackupBookkeepingTest {

    /**
     * JUnit makes a new folder before each test and deletes it after, so the file names below
     * never meet an earlier test's file; newFile throws if the name already exists.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the stores cache their open helpers in statics; each test starts on its own database
        clearStatic(DBUtils.class, "helper");
        clearStatic(FastDownloadUtil.class, "sDb");
    }

    /**
     * getDeclaredField finds only a field declared on that exact class, so a renamed or inherited
     * field makes setUp throw and every test fail; the null target works only because the field is
     * static.
     */
    private static void clearStatic(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Only id and address vary between test messages; date and type are the same for all of them.
     */
    private static SMSModel sms(String id, String address) {
        SMSModel sms = new SMSModel();
        sms.setId(id);
        sms.setAddress(address);
        sms.setDate(1000L);
        sms.setType(1);
        return sms;
    }

    private int uploadedCount(String where, String... args) {
        Cursor c = DBUtils.query(app, "sms_uploaded", new String[]{"sms_id"}, where, args, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void uploadedSmsIsRecordedOncePerMessageAndUser() {
        DBUploadedSMSUtil.insert(app, sms("1", "10086"), "13800000000");
        // Repeating message 1 for the same user must add no row, since the count below is 2 and
        // not 3, while the same id under another user is its own row.
        DBUploadedSMSUtil.insert(app, sms("1", "10086"), "13800000000");
        DBUploadedSMSUtil.insert(app, sms("2", "10086"), "13800000000");
        DBUploadedSMSUtil.insert(app, sms("1", "10086"), "13900000000");

        assertEquals(2, uploadedCount("user = ?", "13800000000"));
        assertEquals(1, uploadedCount("user = ?", "13900000000"));
        // Both of the first user's rows come from address 10086, so session_id is expected to hold
        // the message's address.
        assertEquals(2, uploadedCount("session_id = ? and user = ?", "10086", "13800000000"));
    }

    @Test
    public void deletingAConversationForgetsOnlyThatUsersMessages() {
        DBUploadedSMSUtil.insert(app, sms("1", "10086"), "13800000000");
        DBUploadedSMSUtil.insert(app, sms("2", "10010"), "13800000000");
        DBUploadedSMSUtil.insert(app, sms("3", "10086"), "13900000000");

        // Of the three rows, only the first matches both session 10086 and user 13800000000; the
        // checks after it show that matching one key alone keeps a row.
        DBUploadedSMSUtil.delete(app, "10086", "13800000000");

        assertEquals(0, uploadedCount("session_id = ? and user = ?", "10086", "13800000000"));
        assertEquals(1, uploadedCount("session_id = ? and user = ?", "10010", "13800000000"));
        assertEquals(1, uploadedCount("session_id = ? and user = ?", "10086", "13900000000"));
    }

    /**
     * Writes the sms_fail row straight through DBUtils.insert, so only the reading side,
     * DBSMSFailUtil, is under test.
     */
    private void fail(String smsId, int opType, String user) {
        ContentValues values = new ContentValues();
        values.put("sms_id", smsId);
        values.put("sms_type", 1);
        values.put("op_type", opType);
        values.put("description", "net");
        values.put("user", user);
        DBUtils.insert(app, "sms_fail", values);
    }

    @Test
    public void failedMessagesAreReadBackByOperationAndUser() {
        fail("1", 1, "13800000000");
        fail("2", 2, "13800000000");
        fail("3", 1, "13900000000");

        // Rows are filtered by op_type and user: only message 1 has op type 1 for 13800000000,
        // only message 2 has op type 2 for that user, and message 3 belongs to the other user.
        List<FailSMS> backupFails = DBSMSFailUtil.getSMSFailLists(app, 1, "13800000000");
        assertEquals(1, backupFails.size());
        assertEquals("1", backupFails.get(0).getSmsId());
        assertEquals(1, backupFails.get(0).getOpType());

        List<FailSMS> restoreFails = DBSMSFailUtil.getSMSFailLists(app, 2, "13800000000");
        assertEquals(1, restoreFails.size());
        assertEquals("2", restoreFails.get(0).getSmsId());
    }

    @Test
    public void downloadedDigestsAreKept() {
        // The list must be empty before the insert, so the single digest read back is the one
        // written here.
        assertTrue(FastDownloadUtil.getDigestList(app).isEmpty());
        ContentValues values = new ContentValues();
        values.put("digest", "ABC123");
        values.put("filename", "a.jpg");
        values.put("localpath", "/sdcard/a.jpg");
        assertTrue(FastDownloadUtil.insert(app, "fastdownload", values) > 0);

        List<String> digests = FastDownloadUtil.getDigestList(app);
        assertEquals(1, digests.size());
        assertEquals("ABC123", digests.get(0));
    }

    @Test
    public void uploadMarkIsFoundByIdAndPathWhileTheFileIsUnchanged() throws Exception {
        File photo = tmp.newFile("photo.jpg");
        // A random suffix on the user name keeps this test's marks apart from those of any other
        // test.
        IUploadMarkDao dao = UploadMarkDao.getInstance(app, "138" + UUID.randomUUID());
        UploadFile mark = new UploadFile();
        mark.setId("content-1");
        mark.setPath(photo.getPath());
        mark.setModifytime(photo.lastModified());
        mark.setDigest("D1");
        mark.setParentId("catalog");
        dao.saveUploadMark(mark);

        assertTrue(dao.isUpload(photo.getPath()));
        UploadFile byId = dao.getUploadFileById("content-1");
        assertNotNull(byId);
        assertEquals("D1", byId.getDigest());

        // a changed file is not the one that was uploaded
        assertTrue(photo.setLastModified(photo.lastModified() + 60_000L));
        assertFalse(dao.isUpload(photo.getPath()));

        dao.deleteById("content-1");
        assertNull(dao.getUploadFileById("content-1"));
    }

    @Test
    public void uploadMarkOfADeletedFileIsDropped() throws Exception {
        File photo = tmp.newFile("gone.jpg");
        IUploadMarkDao dao = UploadMarkDao.getInstance(app, "139" + UUID.randomUUID());
        UploadFile mark = new UploadFile();
        mark.setId("content-2");
        mark.setPath(photo.getPath());
        mark.setModifytime(photo.lastModified());
        dao.saveUploadMark(mark);
        // Checked before the delete, so the empty list below comes from the missing file and not
        // from a mark that was never saved.
        assertFalse(dao.getUploadFiles().isEmpty());

        assertTrue(photo.delete());
        // Only the file's deletion changes between the two reads, so the lookups are expected to
        // drop a mark whose file is gone.
        assertNull(dao.getUploadFileById("content-2"));
        assertTrue(dao.getUploadFiles().isEmpty());
    }

    @Test
    public void aPhotoRecordedAMonthAgoKeepsItsModifyTime() throws Exception {
        File photo = tmp.newFile("old.jpg");
        // 30L * 24 * 3600 * 1000 is 2,592,000,000 ms, above Integer.MAX_VALUE (2,147,483,647); the
        // long first factor keeps the product from overflowing int.
        assertTrue(photo.setLastModified(System.currentTimeMillis() - 30L * 24 * 3600 * 1000));
        BaseTable.clearDatabaseHelper();
        assertTrue(LocalFileTable.insertLocalFile(app, "root", photo.getPath(), 1, photo.lastModified()));

        assertEquals(photo.lastModified(), LocalFileTable.getLocalFile(app, photo.getPath()).getModifyTime());
    }
}
