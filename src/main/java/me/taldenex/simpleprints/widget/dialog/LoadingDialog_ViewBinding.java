/*
 * Binds LoadingDialog's mLoadingImageView field to the ImageView with the loading id under a root
 * view, and nulls it on unbind. The one-argument constructor searches the dialog window's decor
 * view. A missing view, or one that is not an ImageView, fails at bind time.
 */
package me.taldenex.simpleprints.widget.dialog;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class LoadingDialog_ViewBinding implements Unbinder {
  private LoadingDialog target;

  public LoadingDialog_ViewBinding(LoadingDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoadingDialog_ViewBinding(LoadingDialog target, View source) {
    this.target = target;

    target.mLoadingImageView = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoadingImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    LoadingDialog target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoadingImageView = null;
  }
}
