/*
 * Exercises LiveService against the test server. The test adds a share record, sets its URL, reads
 * it back by phone, checks the full list, and then checks that an update for a phone with no
 * record is refused. Each call uses blockingFirst, so it completes before the next assertion runs.
 */
package cn.dorrivio.vod.netservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.dorrivio.vod.ServerTest;
import cn.dorrivio.vod.bean.BaseResult;
import cn.dorrivio.vod.bean.LiveBean;
import cn.dorrivio.vod.utils.Retrofit2Utils;

import org.junit.Test;

public class LiveServiceTest extends ServerTest {

    @Test
    public void addsUpdatesAndListsShareRecords() {
        LiveService service = Retrofit2Utils.INSTANCE.createByGson(LiveService.class);
        // The add call carries no phone; the test server files the record under its signed-in
        // account, PHONE.
        BaseResult<String> added = service.postAddShareOneData().blockingFirst();
        assertTrue(added.isSuccessful());
        assertTrue(service.postUpdateShareOneData(PHONE, "http://live/1").blockingFirst().isSuccessful());

        LiveBean mine = service.getShareOneData(PHONE).blockingFirst().getData().get(0);
        // added.getData() is the new id as a string; on a fresh server the first record gets id 1,
        // so it equals "1".
        assertEquals(added.getData(), String.valueOf(mine.getId()));
        assertEquals(PHONE, mine.getPhone());
        assertEquals("http://live/1", mine.getUrl());
        assertEquals(1, service.getLiveList().blockingFirst().getData().size());

        // 13900000000 owns no record, so the server changes nothing and replies with code 0.
        BaseResult<String> refused = service.postUpdateShareOneData("13900000000", "http://live/2").blockingFirst();
        assertFalse(refused.isSuccessful());
        assertEquals("该手机号没有分享记录", refused.getMsg());
    }
}
