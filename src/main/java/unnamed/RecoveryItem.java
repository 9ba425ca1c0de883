/*
 * One step in a chain of recoveries for incomplete purchases, run as a Runnable. Each item links
 * to its previous and next items. When an item completes, it schedules its previous item through
 * SakashoSystem.execute, so control moves toward the head, and the head passes the whole list to
 * the CompletionListener. run restores the pending transaction from the purchase's developer
 * payload when needed. It then only marks the item restored, updates the server transaction, or
 * closes it with the purchase. A purchase with no transaction may instead be consumed under the V1
 * payment flow.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

class RecoveryItem
  implements Runnable
{
  /**
   * Result passed to complete. It is false when the item had no transaction or the close failed
   * with a non-recoverable error.
   */
  boolean done;

  /**
   * Resolved error code, set only when closing the transaction fails with a non-recoverable error.
   */
  String errorMessage;

  /**
   * Decoded body of a successful close, or "{}" in restore-only mode when a purchase exists.
   */
  String responseBody;

  private PurchaseManager billingHelper;

  /**
   * When true, no server update, close or consume is made, and a found transaction just completes
   * successfully.
   */
  private boolean restoreOnly;

  PurchaseManager.PendingTransaction transaction;

  private PurchaseData purchase;

  private CompletionListener callback;

  private RecoveryItem previous;

  private RecoveryItem next;

  /**
   * Appends this item after previous, overwriting its next link, so items must be built in chain
   * order. A null previous makes this item the head that reports to the callback.
   */
  RecoveryItem(PurchaseManager billingHelper, boolean restoreOnly, PurchaseManager.PendingTransaction transaction, PurchaseData purchase, CompletionListener callback, RecoveryItem previous)
  {
    this.billingHelper = billingHelper;
    this.restoreOnly = restoreOnly;
    this.transaction = transaction;
    this.purchase = purchase;
    this.callback = callback;
    this.previous = previous;
    if (previous != null) {
      previous.next = this;
    }
  }

  @Override
  public void run()
  {
    // the log message is built but not written
    new StringBuilder("Process IncompletedTransaction(transaction=").append(transaction).append(", purchase=").append(purchase).append(")");
    // The payload is decoded only when no transaction was given and a purchase exists.
    if ((transaction == null) && (purchase != null))
    {
      transaction = PurchaseManager.PendingTransaction.decode(purchase.developerPayload);
      if (transaction == null)
      {
        if (!restoreOnly)
        {
          SakashoSystem.isDebugMode();
          new StringBuilder("SakashoSystem.getPaymentType() ").append(SakashoSystem.getPaymentType());
          // V1 consumes and returns. V2 breaks out, so with transaction still null the item
          // completes with false below.
          switch (SakashoSystem.getPaymentType())
          {
          case V1:
            completeV1();
            return;
          case V2:
            SakashoSystem.isDebugMode();
            break;
          case Mixed:
            // ask the server which payment version the product uses
            SakashoRequest request = new SakashoRequest();
            request.apiPath = "/v1/platform_payment/product_payment_version/" + purchase.productId;
            request.httpMethod = SakashoRequest.HttpMethod.GET;
            request.send(new CookedResponseDelegate(new ResponseCallback()
            {
              @Override
              public final void onResponse(int statusCode, ResponseHeader[] headers, byte[] body)
              {
                try
                {
                  // payment_v1 consumes the purchase. payment_v2, other values, and JSON or
                  // request errors take no further action in this callback.
                  String paymentVersion = new JSONObject(ResponseDecoder.decode(body)).getString("payment_version");
                  SakashoSystem.isDebugMode();
                  new StringBuilder("paymentVersion: ").append(paymentVersion);
                  if (paymentVersion.equals("payment_v1"))
                    completeV1();
                  else if (paymentVersion.equals("payment_v2"))
                    SakashoSystem.isDebugMode();
                }
                catch (JSONException e)
                {
                  SakashoSystem.isDebugMode();
                  new StringBuilder("JSONException e:").append(e);
                }
              }

              @Override
              public final void onError(int statusCode, String errorCode, byte[] body)
              {
                SakashoSystem.isDebugMode();
                new StringBuilder("Sakasho request onError. errorCode: ").append(errorCode).append(", this: ").append(this);
              }

              @Override
              public final int getToken()
              {
                return 0;
              }
            }));
            break;
          default:
            break;
          }
        }
      }
      else
      {
        new StringBuilder("Restored Sakasho's transaction information from developer payload: ").append(transaction);
      }
    }
    // With a transaction there are four outcomes. No purchase in restore-only mode completes true,
    // and without restore-only it updates the server and completes with that result. A purchase in
    // restore-only mode completes true with body "{}", and otherwise the transaction is closed.
    if (transaction != null)
      if (purchase == null)
      {
        if (restoreOnly)
          complete(true);
        else
          IabPurchaseFlow.updateTransaction(billingHelper, Integer.valueOf(transaction.productId), transaction.transactionId, transaction.recoveryAction, new PurchaseManager.UpdateCallback()
          {
            @Override
            public final void onResult(boolean success)
            {
              complete(success);
            }
          });
      }
      else if (restoreOnly)
      {
        responseBody = "{}";
        complete(true);
      }
      else
      {
        IabPurchaseFlow.closeTransaction(billingHelper, transaction.productId, transaction.transactionId, Integer.valueOf(transaction.platformPrice), Long.valueOf(transaction.platformPriceAmountMicros), transaction.platformCurrencyCode, purchase, true, new ResponseCallback()
        {
          @Override
          public final void onResponse(int statusCode, ResponseHeader[] headers, byte[] body)
          {
            responseBody = ResponseDecoder.decode(body);
            complete(true);
          }

          @Override
          public final void onError(int statusCode, String errorCode, byte[] body)
          {
            // A recoverable error still counts as success and leaves errorMessage null. Any other
            // error records the resolved code and fails the item.
            String resolvedErrorCode = ErrorCodeParser.resolveErrorCode(errorCode, body);
            if (IabPurchaseFlow.isRecoverableError(resolvedErrorCode))
            {
              complete(true);
            }
            else
            {
              errorMessage = resolvedErrorCode;
              complete(false);
            }
          }

          @Override
          public final int getToken()
          {
            return 0;
          }
        });
      }
    else
    {
      SakashoSystem.isDebugMode();
      complete(false);
    }
  }

  /**
   * Completes with true once the purchase is consumed. No failure callback is given to the consume
   * call.
   */
  final void completeV1()
  {
    SakashoSystem.isDebugMode();
    IabPurchaseFlow.consumePurchase(billingHelper, purchase, new PurchaseManager.ConsumeCallback()
    {
      @Override
      public final void onConsumed()
      {
        complete(true);
      }
    });
  }

  /**
   * With items A, B and C, where C's previous is B and B's previous is A, C completing runs B, B
   * completing runs A, and A then reports [A, B, C] by following next links from itself.
   */
  private void complete(boolean success)
  {
    done = success;
    if (previous != null)
    {
      SakashoSystem.execute(previous, true);
    }
    else
    {
      // the first item of the chain reports every item
      List<RecoveryItem> items = new ArrayList<RecoveryItem>();
      RecoveryItem item = this;
      while (item != null)
      {
        items.add(item);
        item = item.next;
      }
      callback.onComplete(items);
    }
  }

  public final String getProductId()
  {
    // Null when the item was built without a purchase.
    return purchase != null ? purchase.productId : null;
  }

  static abstract interface CompletionListener
  {
    public abstract void onComplete(List<RecoveryItem> items);
  }
}
