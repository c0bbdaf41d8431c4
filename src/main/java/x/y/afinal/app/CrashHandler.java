package x.y.afinal.app;

/**
 * 异常处理（BaseApplication只声明了这个字段，没有安装它）
 */
public class CrashHandler {
}
