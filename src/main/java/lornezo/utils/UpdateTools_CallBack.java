package lornezo.utils;

public interface UpdateTools_CallBack {
    // 无需更新(或更新失败), 继续
    void exit();

    // 显示进度
    void setText(String strtext);
}
