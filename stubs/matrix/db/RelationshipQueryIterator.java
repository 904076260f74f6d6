package matrix.db;

import java.util.Iterator;

/**
 * Stand-in for the PLM server's iterator over the results of a relationship query.
 */
public class RelationshipQueryIterator {
    private final Iterator<RelationshipWithSelect> relationships;

    RelationshipQueryIterator(Iterator<RelationshipWithSelect> relationships) {
        this.relationships = relationships;
    }

    public boolean hasNext() {
        return relationships.hasNext();
    }

    public RelationshipWithSelect next() {
        return relationships.next();
    }

    public void close() {
    }
}
