package me.taldenex.simpleprints.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import me.taldenex.simpleprints.activity.MyBooksActivity;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.holder.BookHolder;

/**
 * One BookHolder row per book of the account.
 */
public class BooksAdapter extends BaseAdapter {

    private final MyBooksActivity activity;
    private final LayoutInflater inflater;
    private final Account account;
    private List<Book> books;

    public BooksAdapter(MyBooksActivity activity, List<Book> books, Account account) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.books = books;
        this.account = account;
    }

    public void updateListOfBooks(List<Book> books) {
        this.books = books;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return books == null ? 0 : books.size();
    }

    @Override
    public Book getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Book book = getItem(position);
        BookHolder holder;
        if (convertView == null) {
            holder = new BookHolder(activity, book, account);
            holder.initHolder(parent, null, position, inflater);
        } else {
            holder = (BookHolder) convertView.getTag();
        }
        holder.setElements(book);
        return holder.getConvertView();
    }
}
