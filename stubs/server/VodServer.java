// Stand-in for the app's server, which can't be had: accounts, captcha, SMS codes and live records,
// all in memory. An SMS code is "sent" by printing it. Arguments: port (8080), phone, password.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class VodServer {
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<Live> lives = new ArrayList<>();
    private final Random random = new SecureRandom();
    /** The signed-in account: sign-in is not rebuilt, so this phone is always the caller. */
    private final String phone;
    private final HttpServer http;
    private String captcha = "";

    static class Live {
        int id;
        String phone;
        String url = "";
    }

    public VodServer(int port, String phone, String password) throws IOException {
        this.phone = phone;
        passwords.put(phone, password);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        VodServer server = new VodServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "13800000000", args.length > 2 ? args[2] : "123456");
        System.out.println("VodServer on port " + server.port() + ", account " + server.phone
                + " / " + server.password(server.phone));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public synchronized String captcha() {
        return captcha;
    }

    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized String password(String mobile) {
        return passwords.get(mobile);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> p = new HashMap<>();
        for (String pair : (query + "&" + body).split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) {
                p.put(URLDecoder.decode(field[0], "UTF-8"), URLDecoder.decode(field[1], "UTF-8"));
            }
        }
        byte[] reply = answer(exchange.getRequestURI().getPath(), p);
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private byte[] answer(String path, Map<String, String> p) throws IOException {
        String mobile = p.get("mobile");
        List<Live> mine = new ArrayList<>();
        for (Live live : lives) {
            if (live.phone.equals(p.get("phone"))) {
                mine.add(live);
            }
        }
        switch (path) {
            case "/index.php/verify/index":
                return newCaptcha();
            case "/api.php/v1.user/code":
                if (captcha.isEmpty() || !captcha.equals(p.get("code"))) {
                    return reply(0, "图形验证码错误", null);
                }
                if (!passwords.containsKey(mobile)) {
                    return reply(0, "该手机号未注册", null);
                }
                smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
                System.out.println("SMS to " + mobile + ": " + smsCodes.get(mobile));
                return reply(1, "验证码已发送", null);
            case "/api.php/v1.user/reset":
                if (p.get("code") == null || !p.get("code").equals(smsCodes.get(mobile))) {
                    return reply(0, "短信验证码错误", null);
                }
                return newPassword(mobile, p, "密码重置成功");
            case "/api.php/v1.user/password":
                if (!passwords.get(phone).equals(p.get("originalpwd"))) {
                    return reply(0, "原始密码错误", null);
                }
                return newPassword(phone, p, "密码修改成功");
            case "/api.php/v1.zhibo":
                return reply(1, "获取成功", lives);
            case "/api.php/v1.zhibo/data":
                return reply(1, "获取成功", mine);
            case "/api.php/v1.zhibo/update":
                mine.forEach(live -> live.url = p.get("url"));
                return mine.isEmpty() ? reply(0, "该手机号没有分享记录", null) : reply(1, "更新成功", null);
            case "/api.php/v1.zhibo/save":
                Live live = new Live();
                live.id = lives.size() + 1;
                live.phone = phone;
                lives.add(live);
                return reply(1, "添加成功", String.valueOf(live.id));
            default:
                return reply(0, "接口不存在", null);
        }
    }

    /** A new random captcha, other than the last one, drawn white on black as a PNG. */
    private byte[] newCaptcha() throws IOException {
        String old = captcha;
        while (captcha.equals(old)) {
            captcha = String.format("%04d", random.nextInt(10000));
        }
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
        g.drawString(captcha, 12, 30);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** Sets the password when pwd is given and equals pwd2; a pending SMS code is used up. */
    private byte[] newPassword(String mobile, Map<String, String> p, String done) {
        String pwd = p.get("pwd");
        if (pwd == null || pwd.isEmpty()) {
            return reply(0, "请输入新密码", null);
        }
        if (!pwd.equals(p.get("pwd2"))) {
            return reply(0, "两次密码输入不一致", null);
        }
        passwords.put(mobile, pwd);
        smsCodes.remove(mobile);
        return reply(1, done, null);
    }

    private static byte[] reply(int code, String msg, Object data) {
        Map<String, Object> json = new HashMap<>();
        json.put("code", code);
        json.put("msg", msg);
        json.put("data", data);
        return new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
    }
}
