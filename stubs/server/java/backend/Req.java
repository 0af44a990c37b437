// Stand-in for the app's backend server (which can't be had): one parsed request (query, form,
// multipart or JSON parameters and the uploaded files).
package backend;

import java.util.HashMap;
import java.util.Map;

final class Req {
    final Map<String, String> p = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileNames = new HashMap<>();

    String s(String k) {
        String v = p.get(k);
        return v == null || v.isEmpty() ? null : v;
    }

    String need(String k) {
        String v = s(k);
        if (v == null) {
            throw Store.err("缺少参数 " + k);
        }
        return v;
    }

    int i(String k, int def) {
        return Store.toInt(s(k), def);
    }

    Integer id(String k) {
        int v = Store.toInt(s(k), Integer.MIN_VALUE);
        return v == Integer.MIN_VALUE ? null : v;
    }

    int needId(String k) {
        Integer v = id(k);
        if (v == null) {
            throw Store.err("缺少参数 " + k);
        }
        return v;
    }

    boolean flag(String k) {
        return i(k, 0) == 1;
    }
}
