/*
 * Host-side actions for ContactPlugin. There is one method per page command it forwards, each
 * called with the page's arguments unchanged, plus alipay, which receives the payment status on
 * the main thread.
 */
package lornezo.utils.webtools;

public interface ContactPlugin_Callback {
    void settitle(String title);

    void getbarcode();

    void hidetitle();

    void showtitle();

    void setgobackisnotclose();

    void mygoback();

    void setbtnrightvis(String index);

    void setbtnrightunvis(String index);

    void setbtnrighttitle(String index, String title);

    void setbtnrighticon(String index, String iconindex);

    void initbtnright(String vis_1, String title_1, String icon_1,
                      String vis_2, String title_2, String icon_2,
                      String vis_3, String title_3, String icon_3);

    void alipay(String resultStatus);
}
