/*
 * Holds the custom permission string declared for this package's push service.
 */
package cn.weltario.xyys;

public final class Manifest {
    public static final class permission {
        public static final String xyys = "getui.permission.GetuiService.cn.weltario.xyys";
    }
}
