/*
 * Builds the JSON bodies for cart, price and checkout requests and sends them to the remote orders
 * source with the auth key of the account stored locally. Public methods hand the server's answer
 * or error to the caller's listener; when building a body fails, they report the failure
 * themselves instead of calling the remote source. A typical sequence is fetching the latest cart
 * revision, saving items under that revision, asking for a price, then creating an order and
 * polling its task by id. One shared instance is kept by getInstance and cleared by
 * destroyInstance.
 */
package me.taldenex.simpleprints.data.repository;

import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Preconditions;

import java.util.List;

import me.taldenex.simpleprints.data.model.BookType;
import me.taldenex.simpleprints.data.model.PaperType;
import me.taldenex.simpleprints.data.source.AccountDataSource;
import me.taldenex.simpleprints.data.source.OrdersDataSource;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.database.table.BookPriceList;
import me.taldenex.simpleprints.database.table.Order;
import me.taldenex.simpleprints.database.table.Recipient;
import me.taldenex.simpleprints.database.table.Task;
import me.taldenex.simpleprints.listener.OnCreateOrderListener;
import me.taldenex.simpleprints.listener.OnGetCartRevisionListener;
import me.taldenex.simpleprints.listener.OnGetPriceDetailOfOrderListener;
import me.taldenex.simpleprints.listener.OnGetTaskListener;
import me.taldenex.simpleprints.listener.OnSaveCartListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersRepository {
    private static final String TAG = "OrdersRepository";
    private static OrdersRepository INSTANCE = null;
    private final AccountDataSource accountLocalDataSource;
    private final OrdersDataSource ordersRemoteDataSource;
    /**
     * Read once in the constructor, so every request uses the account that was stored when the
     * instance was built, until destroyInstance and a new getInstance.
     */
    private final Account account;

    /**
     * The data sources passed here are used only when no instance exists yet.
     */
    public static OrdersRepository getInstance(
            AccountDataSource accountLocalDataSource,
            OrdersDataSource ordersRemoteDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new OrdersRepository(accountLocalDataSource, ordersRemoteDataSource);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    private OrdersRepository(AccountDataSource accountLocalDataSource,
                             OrdersDataSource ordersRemoteDataSource) {
        this.accountLocalDataSource = Preconditions.checkNotNull(accountLocalDataSource);
        this.ordersRemoteDataSource = Preconditions.checkNotNull(ordersRemoteDataSource);
        account = accountLocalDataSource.getAccount();
    }

    //获取订单的价格详情
    public void getPrice(final String currency,final String revision, final String coupon,
                         final List<Recipient> recipients, final OnGetPriceDetailOfOrderListener listener){
        // Passing null card, email and phone means the price body has no contact object and its
        // payment methods carry no card source. The recipient is the first one in the list with a
        // positive quantity.
        JSONObject object = getCheckoutParams(currency, revision, coupon, getValidRecipient(recipients), null, null,null);
        if (object == null) {
            listener.onFailed(new IllegalArgumentException("Could not build checkout params"));
            return;
        }

        ordersRemoteDataSource.getPrice(account.getAuthKey(), object,new OnGetPriceDetailOfOrderListener() {
            @Override
            public void onSuccess(BookPriceList.BookPrice priceDetail) {
                listener.onSuccess(priceDetail);
            }

            @Override
            public void onFailed(Throwable e) {
                listener.onFailed(e);
            }
        });
    }

    //创建订单
    public void createOrder(String currency,String revision, final Order order, final OnCreateOrderListener listener){
        // Unlike getPrice, the recipient, coupon, card source, email and phone all come from the
        // order, so the checkout body can include a contact block and a payment source. The
        // success value is a task id that getTask can look up.
        JSONObject array =  getCheckoutParams(currency, revision, order.getCouponCode(), order.getRecipient(), order.getSourceId(), order.getEmail(), order.getPhone());
        if (array == null) {
            listener.onFailed(new IllegalArgumentException("Could not build checkout params"));
            return;
        }
        ordersRemoteDataSource.createOrder(account.getAuthKey(), array, new OnCreateOrderListener() {
            @Override
            public void onSuccess(String taskId) {
                listener.onSuccess(taskId);
            }

            @Override
            public void onFailed(Throwable e) {
                listener.onFailed(e);
            }
        });
    }

    /**
     * Pairs with createOrder: the task id it reports is passed here to fetch the task's result.
     */
    public void getTask(String taskId, final OnGetTaskListener listener){
        ordersRemoteDataSource.getTaskResult(account.getAuthKey(), taskId, new OnGetTaskListener() {
            @Override
            public void onSuccess(Task task) {
                listener.onSuccess(task);
            }

            @Override
            public void onFailed(Throwable e) {
                listener.onFailed(e);
            }
        });
    }

    /**
     * Any exception while building, including a null recipient, is logged and the method returns
     * null instead of throwing. Callers then report a failure to their listener instead of
     * calling the remote source.
     */
    private JSONObject getCheckoutParams(String currency, String cartRevision, String couponCode, Recipient recipient, String creditCard, String email, String phone){
        try {
            JSONObject params = new JSONObject();

            params.put("currency",currency);
            params.put("cart_revision",cartRevision);

            JSONObject shippingAddress = getRecipient(recipient);
            params.put("shipping_address", shippingAddress);

            if (!TextUtils.isEmpty(couponCode)) {
                params.put("coupon_code",couponCode);
            }
            // The delivery option is sent only when the recipient has chosen a shipping method;
            // its id is what goes to the server.
            if (null != recipient.getSelectedShippingMethod()){
                params.put("selected_delivery_option", recipient.getSelectedShippingMethod().getId());
            }
            // The contact block depends on the email alone; a phone without an email is not sent.
            if (!TextUtils.isEmpty(email)) {
                JSONObject contact = getContact(email, phone);
                params.put("contact", contact);
            }

            // Payment methods are added to every body, even for a price request where no card
            // source is known.
            JSONArray paymentMethod = getPaymentMethod(creditCard);
            params.put("payment_methods", paymentMethod);

            return params;
        } catch (Exception e) {
            Log.e(TAG, "getData", e);
        }
        return null;
    }

    // 添加到购物车时需要的book类型接口
    private JSONArray getItems(long pk, int quantity, Recipient recipient, PaperType paperType, BookType bookType, boolean includeBoxedSet) throws Exception{
        // The "quantity" argument becomes the page count, while the item quantity comes from the
        // recipient. For example, quantity 20 with a recipient quantity of 2 gives one item with
        // quantity 2 and options pages 20 plus the paper type; quantity 0 leaves the pages key
        // out.
        JSONArray itemsArr = new JSONArray();
        JSONObject itemsObj = new JSONObject();
        itemsObj.put("project",pk);
        itemsObj.put("product",bookType.getProductId());
        itemsObj.put("quantity",recipient.getQuantity());

        JSONObject optionsObj = new JSONObject();
        if(quantity > 0) optionsObj.put("pages",quantity);
        optionsObj.put("paper_type", paperType.getTypeString());
        itemsObj.put("options",optionsObj);

        itemsArr.put(itemsObj);

        // The gift box is a second item without a project or options, ordered in the same quantity
        // as the book.
        if(includeBoxedSet) {
            itemsObj = new JSONObject();
            itemsObj.put("product", bookType.getGiftBoxId());
            itemsObj.put("quantity", recipient.getQuantity());
            itemsArr.put(itemsObj);
        }
        return itemsArr;
    }

    private JSONObject getRecipient(Recipient recipient) throws Exception{
        JSONObject recipientObj = new JSONObject();
        recipientObj.put("full_name",recipient.getFullName());
        recipientObj.put("line1",recipient.getStreetAddress());
        recipientObj.put("city",recipient.getCity());
        recipientObj.put("state", recipient.getStateCode());
        recipientObj.put("zip",recipient.getZipCode());
        recipientObj.put("country",recipient.getCountry());
        // The address is always marked as primary.
        recipientObj.put("is_primary",true);

        return recipientObj;
    }

    private JSONArray getPaymentMethod(String creditCard) throws Exception{
        JSONArray methodArr = new JSONArray();
        JSONObject methodObj = new JSONObject();

        // The list always has two entries in this order: the card entry first, then the referral
        // credit entry. The card entry carries a source only when one is given.
        methodObj.put("type","stripe");
        if (!TextUtils.isEmpty(creditCard)) {
            methodObj.put("source", creditCard);
        }

        JSONObject referralObj = new JSONObject();
        referralObj.put("type", "referral_credit");

        methodArr.put(methodObj);
        methodArr.put(referralObj);

        return methodArr;
    }

    private JSONObject getContact(String email, String phoneNumber) throws Exception{
        JSONObject contactObj = new JSONObject();
        contactObj.put("email",email);
        // receive_sms follows the phone: true with a non-empty phone, false otherwise.
        if (!TextUtils.isEmpty(phoneNumber)) {
            contactObj.put("phone",phoneNumber);
            contactObj.put("receive_sms", true);
        } else {
            contactObj.put("receive_sms",false);
        }

        return contactObj;
    }

    //获取最新的购物车revision字段
    public void retrieveTheLatestCartRevision(final OnGetCartRevisionListener listener) {
        // Only forwards the revision the server returns; nothing is cached here.
        ordersRemoteDataSource.retrieveTheLatestCartRevision(account.getAuthKey(), new OnGetCartRevisionListener() {
            @Override
            public void onSuccess(String revision) {
                listener.onSuccess(revision);
            }

            @Override
            public void onFailed(Throwable e) {
                listener.onFailed(e);
            }
        });
    }

    //清空购物车
    public void clearCart(String cartRevision,final OnGetCartRevisionListener listener) {
        // The listener receives the revision the server returns after clearing.
        ordersRemoteDataSource.clearCart(account.getAuthKey(), cartRevision, new OnGetCartRevisionListener() {
            @Override
            public void onSuccess(String revision) {
                listener.onSuccess(revision);
            }

            @Override
            public void onFailed(Throwable e) {
                listener.onFailed(e);
            }
        });
    }

    //添加到购物车
    public void saveItemsToCart(final String revision, final long pk, final int quantity, final List<Recipient> recipients, final PaperType paperType, final BookType bookType,
                                final boolean includeBoxedSet, final OnCreateOrderListener listener) {
        try {
            // If no recipient has a positive quantity, getItems gets null and throws; the catch
            // below logs this and reports it to the listener without calling the remote source.
            JSONArray array = getItems(pk, quantity, getValidRecipient(recipients), paperType, bookType, includeBoxedSet);

            JSONObject params = new JSONObject();
            params.put("items",array);

            Log.e(TAG, "params: " + params);

            ordersRemoteDataSource.saveItemsToCart(account.getAuthKey(), revision, params, new OnSaveCartListener() {
                @Override
                public void onSuccess(String cartRevision) {
                    listener.onSuccess(cartRevision);
                }

                @Override
                public void onFailed(Throwable e) {
                    listener.onFailed(e);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "saveItemsToCart", e);
            listener.onFailed(e);
        }
    }

    private Recipient getValidRecipient(final List<Recipient> recipients) {
        // Returns the first non-null recipient whose quantity is above zero, or null. For example,
        // with null, a recipient of quantity 0 and then ones of quantity 2 and 5, the one with
        // quantity 2 is returned.
        if (recipients != null && recipients.size() > 0) {
            for (Recipient recipient : recipients) {
                if (recipient != null && recipient.getQuantity() > 0) {
                    return recipient;
                }
            }
        }

        return null;
    }
}
