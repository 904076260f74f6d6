package matrix.db;

/**
 * Stand-in for the PLM server's session. It keeps whether a transaction is open and prints one
 * line when a transaction is started, committed or aborted.
 */
public class Context {
    private boolean transactionActive;

    public boolean isTransactionActive() {
        return transactionActive;
    }

    public void start(boolean update) {
        transactionActive = true;
        System.out.println("Transaction started");
    }

    public void commit() {
        transactionActive = false;
        System.out.println("Transaction committed");
    }

    public void abort() {
        transactionActive = false;
        System.out.println("Transaction aborted");
    }
}
