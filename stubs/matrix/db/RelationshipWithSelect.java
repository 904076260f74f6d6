package matrix.db;

/**
 * Stand-in for a relationship returned by a query with its selected data. The stand-in database
 * holds the physical id alone.
 */
public class RelationshipWithSelect {
    private final String physicalId;

    RelationshipWithSelect(String physicalId) {
        this.physicalId = physicalId;
    }

    public Object getSelectData(String selectable) {
        return "physicalid".equals(selectable) ? physicalId : null;
    }
}
