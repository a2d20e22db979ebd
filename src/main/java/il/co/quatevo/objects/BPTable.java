package il.co.quatevo.objects;

/**
 * One line of a business partner's general table: a title and its value.
 */
public class BPTable {

    private String titles;
    private String values;

    public String getTitles() {
        return titles;
    }

    public void setTitles(String titles) {
        this.titles = titles;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }
}
