package matrix.db;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import matrix.util.StringList;

/**
 * Stand-in for the PLM server's relationship query. Its database is the text file named by the
 * system property "matrix.db", one relationship a line: {@code <relationship type> <physical id>}.
 */
public class RelationshipQuery {
    private String relationshipType;

    public void setRelationshipType(String relationshipType) {
        this.relationshipType = relationshipType;
    }

    /** Yields the relationships of the set type, in file order. */
    public RelationshipQueryIterator getIterator(Context context, StringList selectables, short pageSize,
            StringList relationshipSelectables, boolean option) throws Exception {
        List<RelationshipWithSelect> relationships = new ArrayList<RelationshipWithSelect>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("matrix.db")))) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 2 && fields[0].equals(relationshipType)) {
                relationships.add(new RelationshipWithSelect(fields[1]));
            }
        }
        return new RelationshipQueryIterator(relationships.iterator());
    }

    /** Nothing stays open between queries, so closing again does no harm. */
    public void close(Context context) {
    }
}
