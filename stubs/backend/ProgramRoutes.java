package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import fi.iki.elonen.NanoHTTPD;

/**
 * The backend stand-in's programme guide: {@code /api/v1/program?channelId=c1&date=yyyyMMdd}
 * answers the day's programmes of the channel from {@code programs/<channelId>.json}, a daily
 * schedule {@code [{"playtime":"08:00","title":"..."}]}, each programme ending where the next
 * begins (the last at midnight).
 */
class ProgramRoutes {
    private final File dataDir;

    ProgramRoutes(File dataDir) {
        this.dataDir = dataDir;
    }

    NanoHTTPD.Response program(String channelId, String date) throws IOException, ParseException {
        File file = new File(dataDir, "programs/" + channelId + ".json");
        if (channelId == null || date == null || !file.isFile()) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND,
                    NanoHTTPD.MIME_PLAINTEXT, "no programmes");
        }
        JSONArray schedule = JSON.parseArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm");
        Date dayEnd = new Date(format.parse(date + " 00:00").getTime() + 24 * 3600 * 1000L);
        JSONArray content = new JSONArray();
        for (int i = 0; i < schedule.size(); i++) {
            JSONObject item = schedule.getJSONObject(i);
            long start = format.parse(date + " " + item.getString("playtime")).getTime();
            long end = i + 1 < schedule.size()
                    ? format.parse(date + " " + schedule.getJSONObject(i + 1).getString("playtime")).getTime()
                    : dayEnd.getTime();
            JSONObject program = new JSONObject();
            program.put("title", item.getString("title"));
            program.put("enTitle", item.getString("enTitle"));
            program.put("playtime", item.getString("playtime"));
            program.put("startTime", start);
            program.put("endTime", end);
            program.put("vid", 0);
            content.add(program);
        }
        JSONObject body = new JSONObject();
        body.put("id", channelId);
        body.put("content", content);
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json; charset=UTF-8",
                body.toJSONString());
    }
}
