package cn.i9i9.reactlib;

/**
 * The release server's answer: code 200 carries data.
 */
public class JsonResult<T> {
    public int code;
    public String msg;
    public T data;

    public boolean isOk() {
        return code == 200;
    }
}
