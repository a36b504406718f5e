package app.request.params;

/** 红包雨中一个红包的参数：limit 为它的出场序号（每秒 3 个），text 为它的标记。 */
public class ParamBuilder {
    public int limit;
    public String text;

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setText(String text) {
        this.text = text;
    }
}
