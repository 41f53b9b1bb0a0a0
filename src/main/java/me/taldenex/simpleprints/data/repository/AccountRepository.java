package me.taldenex.simpleprints.data.repository;

import com.google.common.base.Preconditions;

import me.taldenex.simpleprints.data.source.AccountDataSource;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.registry.ServiceRegistry;

/**
 * Repository for the user's {@link Account}, backed by a local data source.
 */
public class AccountRepository {
    private final static String TAG = "AccountRepository";

    private static AccountRepository INSTANCE;

    private final AccountDataSource accountLocalDataSource;
    private final Account account;

    /**
     * The data source is used only on the first call; later calls return the existing instance.
     */
    public static AccountRepository getInstance(AccountDataSource accountLocalDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new AccountRepository(accountLocalDataSource);
        }

        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    private AccountRepository(AccountDataSource accountLocalDataSource) {
        this.accountLocalDataSource = Preconditions.checkNotNull(accountLocalDataSource);

        // The account is read once, at construction. Later changes in the data source are not seen
        // until destroyInstance and getInstance build a new repository.
        account = this.accountLocalDataSource.getAccount();
    }

    /**
     * @return new user, true is new user and false if not
     */
    public boolean isNewAccount() {
        // When no account is stored, the user counts as new.
        if (account == null) {
            return true;
        }

        return account.isNewAccount();
    }

    public void setOld() {
        // Requires a stored account; when account is null this throws a NullPointerException.
        account.setIsFirstLogin(false);
        accountLocalDataSource.updateAccount(account);
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Setting bookPk of the book as last viewed book.
     *
     * @param bookPk id of the book
     */
    public void saveLastViewedBook(long bookPk) {
        // Writes through the AccountDataSource registered in ServiceRegistry, not through the one
        // passed to the constructor.
        me.taldenex.simpleprints.database.datasource.AccountDataSource accountDataSource =
                ((me.taldenex.simpleprints.database.datasource.AccountDataSource) ServiceRegistry.getService(
                        me.taldenex.simpleprints.database.datasource.AccountDataSource.TAG));
        accountDataSource.saveLastViewedBook(bookPk);
        // The cached account carries it too: the launcher reads this copy.
        account.setLastViewedBookId(bookPk);
    }
}
