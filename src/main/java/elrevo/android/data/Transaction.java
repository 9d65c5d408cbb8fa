/*
 * Keeps a per-thread stack of nested transactions. begin opens a storage transaction, makes it
 * current and remembers the previous one as outer. end closes the current transaction with its
 * success flag and restores outer. rollback only marks the innermost transaction as failed, and
 * does nothing when none is open.
 */
package elrevo.android.data;

final class Transaction {

    private static final ThreadLocal<Transaction> current = new ThreadLocal<>();

    static void begin(AbstractStorage<?> storage) {
        new Transaction(storage);
    }

    static void end() {
        final Transaction tx = Transaction.current.get();

        if (tx == null) {
            throw new IllegalStateException("No transaction in progress");
        }

        tx.endTransaction();
    }

    static void rollback() {
        final Transaction tx = Transaction.current.get();

        if (tx != null) {
            tx.successful = false;
        }
    }

    private final Transaction outer;

    private final AbstractStorage<?> storage;
    private boolean successful;

    Transaction(AbstractStorage<?> storage) {
        storage.beginTransaction();

        this.successful = true;
        this.storage = storage;

        this.outer = Transaction.current.get();

        Transaction.current.set(this);
    }

    private void endTransaction() {
        this.storage.endTransaction(this.successful);

        Transaction.current.set(this.outer);
    }
}
