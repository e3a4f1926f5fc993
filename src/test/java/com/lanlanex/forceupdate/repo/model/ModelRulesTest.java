/*
 * Robolectric tests of the pieces under the update check that need no network: reply parsing,
 * request building and the per-version status cache.
 */
package com.lanlanex.forceupdate.repo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanlanex.forceupdate.repo.model.database.StatusDatabase;
import com.lanlanex.forceupdate.repo.model.database.StatusEntry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules under the update check: parsing a reply, building a request and caching a reply.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    @Test
    public void replyParsingStopsAtATypeThatIsNotANumber() throws Exception {
        // The type field is not a number, so parsing stops there: fields read before it keep their
        // values, type stays 0, and the later fields stay null.
        CheckUpdateStatusResponse response = new CheckUpdateStatusResponse(new JSONObject(
                "{\"status\":\"f\",\"message\":\"m\",\"type\":\"x\",\"userMessage\":\"u\",\"link\":\"l\"}"));
        assertEquals("f", response.getStatus());
        assertEquals("m", response.getMessage());
        assertEquals(0, response.getType());
        assertNull(response.getUserMessage());
        assertNull(response.getLink());
    }

    @Test
    public void requestLeavesOutEmptyValuesAndMissingVersion() throws Exception {
        // A versionCode of 0 is kept, so only the -1 of an unreadable version is left out.
        JSONObject full = new UpdateCheckRequest("t", "p", 0).toJson();
        assertEquals("t", full.getString("secureToken"));
        assertEquals("p", full.getString("packageName"));
        assertEquals(0, full.getInt("versionCode"));

        // An empty token, a null package and version -1 are all left out, giving an empty object.
        JSONObject empty = new UpdateCheckRequest("", null, -1).toJson();
        assertEquals(0, empty.length());
    }

    @Test
    public void cacheReplacesTheEarlierReplyOfAVersion() {
        StatusDatabase database = new StatusDatabase(RuntimeEnvironment.getApplication());
        // A version never saved loads as null.
        assertNull(database.loadStatus(4));
        assertTrue(database.save(entry(4, "first")) >= 0);
        // A second save for version 4 returns -1, yet it still replaces the stored status, as the
        // loads below show.
        assertEquals(-1, database.save(entry(4, "second")));
        database.save(entry(5, "other"));
        assertEquals("second", database.loadStatus(4));
        assertEquals("other", database.loadStatus(5));
    }

    private static StatusEntry entry(int versionCode, String status) {
        StatusEntry entry = new StatusEntry();
        entry.setVersionCode(versionCode);
        entry.setLastStatus(status);
        return entry;
    }
}
