// Stand-in for the SMMRY summary API on this machine: java stubs/com/smmry/SmmryServer.java <port>
package com.smmry;

import com.sun.net.httpserver.HttpServer;

import java.net.*;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import java.util.stream.*;

public class SmmryServer {

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]));
    }

    public static HttpServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String json;
            try {
                Map<String, String> params = new HashMap<>();
                Matcher p = Pattern.compile("([^&=]+)=([^&]*)").matcher(exchange.getRequestURI().getRawQuery()
                        + "&" + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
                while (p.find()) {
                    params.put(p.group(1), URLDecoder.decode(p.group(2), "UTF-8"));
                }
                String title = "";
                // Only sm_api_input and SM_URL are read, and any API key, SM_LENGTH or
                // SM_WITH_BREAK is ignored. So no request fails for lack of a key, and [BREAK]
                // always separates the sentences, unlike SMMRY, which adds it only when
                // SM_WITH_BREAK is sent.
                String text = params.get("sm_api_input");
                if (params.containsKey("SM_URL")) {
                    text = new String(new URL(params.get("SM_URL")).openStream().readAllBytes(), "UTF-8");
                    Matcher m = Pattern.compile("(?is)<title>(.*?)</title>").matcher(text);
                    title = m.find() ? m.group(1).trim().replace("'", "\\'") : "";
                    text = text.replaceAll("(?is)<(script|style|title)\\b.*?</\\1>|<[^>]*>", " ");
                }
                json = "{\"sm_api_title\":" + quote(title) + ",\"sm_api_content\":" + quote(summarize(text)) + "}";
            } catch (Exception e) {
                json = "{\"sm_api_error\":1,\"sm_api_message\":" + quote(e.toString()) + "}";
            }
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(json.getBytes("UTF-8"));
            exchange.close();
        });
        server.start();
        return server;
    }

    // Keeps the 7 sentences whose words occur most often in the whole text, in their order.
    static String summarize(String text) {
        List<String> sentences = Arrays.asList(text.replaceAll("\\s+", " ").trim().split("(?<=[.!?]) "));
        if (sentences.get(0).isEmpty()) {
            throw new IllegalArgumentException("no text");
        }
        Map<String, Long> counts = words(text).collect(Collectors.groupingBy(word -> word, Collectors.counting()));
        List<String> best = sentences.stream().sorted(Comparator.comparingLong((String sentence) ->
                -words(sentence).mapToLong(word -> counts.getOrDefault(word, 0L)).sum())).limit(7).collect(Collectors.toList());
        return sentences.stream().filter(best::contains).collect(Collectors.joining("[BREAK]"));
    }

    static Stream<String> words(String text) {
        return Arrays.stream(text.toLowerCase().split("\\W+"));
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replaceAll("\\s", " ") + "\"";
    }
}
