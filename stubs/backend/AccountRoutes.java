package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

/**
 * The backend stand-in's sign-in, task and coin endpoints, kept in memory from the data files
 * {@code user.json} (the user a scanned ticket logs in), {@code tasks.json} (the task list) and
 * {@code coins.json} (coins and temporary coins). A QR ticket is logged in once a request to
 * {@code /scan?ticket=T} marks it scanned, as the phone would.
 */
class AccountRoutes {
    private final File dataDir;
    /** ticket → scanned */
    private final Map<String, Boolean> tickets = new HashMap<>();
    /** authorization → userid */
    private final Map<String, String> sessions = new HashMap<>();
    private JSONArray tasks;
    private JSONObject coins;

    AccountRoutes(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Answers the request, or null when the path is not one of these endpoints. */
    synchronized NanoHTTPD.Response serve(String path, NanoHTTPD.IHTTPSession session, String hostPort)
            throws IOException {
        Map<String, String> params = session.getParms();
        switch (path) {
            case "/api/v2/user/wx/qrcode":
            case "/api/scan/qrcode":
                String ticket = UUID.randomUUID().toString().replace("-", "");
                tickets.put(ticket, false);
                JSONObject data = new JSONObject();
                data.put("ticket", ticket);
                data.put("url", "http://" + hostPort + "/scan?ticket=" + ticket);
                System.out.println("backend: QR ticket " + ticket + " (a phone scans it: " + data.get("url") + ")");
                data.put("code", ticket.substring(0, 6));
                data.put("pollingTime", 5);
                return json(result("errCode", 0, data));
            case "/scan":
                if (!tickets.containsKey(params.get("ticket"))) {
                    return json(result("errCode", 5, null));
                }
                tickets.put(params.get("ticket"), true);
                return json(result("errCode", 0, null));
            case "/api/v1/user/wx/login":
            case "/api/scan/monitor":
                Boolean scanned = tickets.get(params.get("ticket"));
                if (scanned == null) {
                    return json(result("errCode", 5, null));
                }
                if (!scanned) {
                    return json(result("errCode", 1, null));
                }
                tickets.remove(params.get("ticket"));
                String userid = user().getString("userid");
                String authorization = UUID.randomUUID().toString();
                sessions.put(authorization, userid);
                JSONObject login = new JSONObject();
                login.put("authorization", authorization);
                login.put("userid", userid);
                login.put("loginTime", System.currentTimeMillis());
                return json(result("errCode", 0, login));
            case "/api/v1/user/info":
                if (userOf(session) == null) {
                    return json(result("errCode", 401, null));
                }
                return json(result("errCode", 0, user()));
            case "/api/v1/user/logout":
                sessions.remove(session.getHeaders().get("authorization"));
                return json(result("errCode", 0, null));
            case "/api/task/get":
                return tasks(params.get("code"));
            case "/api/task/gainRewards":
                return claim(params.get("code"));
            case "/api/task/complete":
                JSONObject task = task(params.get("code"));
                if (task == null) {
                    return json(result("errcode", 1, null));
                }
                task.put("doneStatus", 1);
                return json(result("errcode", 0, null));
            case "/api/coin/info":
                return json(result("errcode", 0, coins()));
            case "/api/coin/temp/exchange":
                return exchange(params.get("id"));
            default:
                return null;
        }
    }

    /** The userid of the request's authorization header, or null when it has no session. */
    String userOf(NanoHTTPD.IHTTPSession session) {
        return sessions.get(session.getHeaders().get("authorization"));
    }

    private NanoHTTPD.Response tasks(String code) throws IOException {
        if (code == null) {
            return json(result("errcode", 0, tasks()));
        }
        JSONObject task = task(code);
        JSONArray list = new JSONArray();
        if (task != null) {
            list.add(task);
        }
        return json(result("errcode", task == null ? 1 : 0, list));
    }

    /** Claiming a claimable task marks it done and adds its coins. */
    private NanoHTTPD.Response claim(String code) throws IOException {
        JSONObject task = task(code);
        if (task == null || task.getIntValue("doneStatus") != 1) {
            return json(result("errcode", 1, null));
        }
        task.put("doneStatus", 2);
        task.put("getCoin", task.getIntValue("coin"));
        coins().put("coin", coins().getIntValue("coin") + task.getIntValue("coin"));
        return json(result("errcode", 0, null));
    }

    /** Exchanging temporary coins moves those that are not overdue into the coins. */
    private NanoHTTPD.Response exchange(String ids) throws IOException {
        JSONArray temp = coins().getJSONArray("tempCoin");
        JSONArray left = new JSONArray();
        int gained = 0;
        for (int i = 0; temp != null && i < temp.size(); i++) {
            JSONObject coin = temp.getJSONObject(i);
            if (ids != null && ("," + ids + ",").contains("," + coin.getString("id") + ",")
                    && !coin.getBooleanValue("overdue")) {
                gained += coin.getIntValue("coin");
            } else {
                left.add(coin);
            }
        }
        coins().put("tempCoin", left);
        coins().put("coin", coins().getIntValue("coin") + gained);
        return json(result("errcode", 0, null));
    }

    private JSONObject task(String code) throws IOException {
        JSONArray list = tasks();
        for (int i = 0; i < list.size(); i++) {
            if (list.getJSONObject(i).getString("code").equals(code)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONArray tasks() throws IOException {
        if (tasks == null) {
            tasks = JSON.parseArray(read("tasks.json", "[]"));
        }
        return tasks;
    }

    private JSONObject coins() throws IOException {
        if (coins == null) {
            coins = JSON.parseObject(read("coins.json", "{\"coin\":0,\"tempCoin\":[]}"));
        }
        return coins;
    }

    private JSONObject user() throws IOException {
        return JSON.parseObject(read("user.json", "{\"userid\":\"u1\",\"nickname\":\"user\"}"));
    }

    private String read(String name, String none) throws IOException {
        File file = new File(dataDir, name);
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : none;
    }

    private static JSONObject result(String codeKey, int code, Object data) {
        JSONObject result = new JSONObject();
        result.put(codeKey, code);
        if (data != null) {
            result.put("data", data);
        }
        return result;
    }

    private static NanoHTTPD.Response json(JSONObject body) {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json; charset=UTF-8",
                body.toJSONString());
    }
}
