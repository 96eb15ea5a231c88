// Replacement for the LitePal ORM (not served by Maven Central): the chained query the app builds.
package org.litepal;

import java.util.List;

/**
 * where(clause, args...) / limit / offset, then find(modelClass). A blank where clause selects
 * every row and its arguments are not used.
 */
public class FluentQuery {

    private String[] conditions;
    private String limit;
    private String offset;

    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery limit(int value) {
        limit = String.valueOf(value);
        return this;
    }

    public FluentQuery offset(int value) {
        offset = String.valueOf(value);
        return this;
    }

    /**
     * Rows always come back sorted by id; LitePal adds no order.
     */
    public <T> List<T> find(Class<T> modelClass) {
        return LitePal.query(modelClass, conditions, limit, offset);
    }
}
