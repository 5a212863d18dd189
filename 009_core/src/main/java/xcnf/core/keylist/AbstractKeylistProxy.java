/*
 * Stands in for a keylist that is built lazily. The first reading call, or init, asks the
 * subclass's createProxiedKeylist for the real keylist and caches it, and each lookup then
 * forwards to it. setStaticReload, setReload, mustReload, reload and rehash act only when that
 * keylist already exists, so they never cause it to be created. When init or reload runs on the
 * Swing event dispatch thread, the work goes to the background executor from the view context and
 * the caller waits for it. clearProxiedKeyList resets both the cache and the initialized flag so
 * the next use starts over.
 */
package xcnf.core.keylist;

import com.google.common.base.MoreObjects;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContextSupplier;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.FilterModel;

public abstract class AbstractKeylistProxy<K, V> implements Keylist<K, V> {

  private Keylist<K, V> proxiedKeylist;
  /**
   * Set only after the proxied keylist's init has returned, on whichever thread ran it; once true,
   * init does no more work.
   */
  boolean initialized;

  protected AbstractKeylistProxy() {
    super();
  }

  public abstract ViewContext getViewContext();

  public abstract Keylist<K, V> createProxiedKeylist();

  /**
   * After this, the next reading call creates a fresh keylist and the next init runs again.
   */
  public void clearProxiedKeyList() {
    this.proxiedKeylist = null;
    this.initialized = false;
  }

  /**
   * Creates the keylist on first use; later calls return the same instance until
   * clearProxiedKeyList.
   */
  Keylist<K, V> getProxiedKeyList() {
    if (this.proxiedKeylist == null) {
      this.proxiedKeylist = createProxiedKeylist();
    }
    return this.proxiedKeylist;
  }

  @Override
  public void init() {
    if (this.initialized) {
      return;
    }
    // On the event dispatch thread, init runs through the background executor, but result.get()
    // still blocks this thread until it completes; a failure inside init arrives as an
    // ExecutionException and is rethrown unchecked.
    if (SwingUtilities.isEventDispatchThread()) {
      try {
        initInBackground();
      } catch (ExecutionException failure) {
        throw new IllegalStateException(failure);
      } catch (InterruptedException interrupted) {
        // Restores the interrupt flag that the interrupted wait cleared, then converts to an
        // unchecked exception.
        Thread.currentThread().interrupt();
        throw new IllegalStateException(interrupted);
      }
    } else {
      getProxiedKeyList().init();
      this.initialized = true;
    }
  }

  @Override
  public void setStaticReload(boolean reload) {
    if (this.proxiedKeylist != null) {
      this.proxiedKeylist.setStaticReload(reload);
    }
  }

  @Override
  public void setReload(boolean reload) {
    if (this.proxiedKeylist != null) {
      this.proxiedKeylist.setReload(reload);
    }
  }

  @Override
  public boolean mustReload() {
    return this.proxiedKeylist != null && this.proxiedKeylist.mustReload();
  }

  @Override
  public void reload() throws Exception {
    // Does nothing if no keylist was created yet; unlike init, failures from the background run
    // propagate as checked ExecutionException or InterruptedException.
    if (this.proxiedKeylist != null) {
      if (SwingUtilities.isEventDispatchThread()) {
        reloadInBackground();
      } else {
        this.proxiedKeylist.reload();
      }
    }
  }

  @Override
  public void rehash() {
    if (this.proxiedKeylist != null) {
      this.proxiedKeylist.rehash();
    }
  }

  @Override
  public V getValue(Object key) {
    return getProxiedKeyList().getValue(key);
  }

  @Override
  public boolean containsKey(Object key) {
    return getProxiedKeyList().containsKey(key);
  }

  @Override
  public K getKey(String value) {
    return getProxiedKeyList().getKey(value);
  }

  @Override
  public int getRow(Object key) {
    return getProxiedKeyList().getRow(key);
  }

  @Override
  public FilterModel getModel() {
    return getProxiedKeyList().getModel();
  }

  @Override
  public ViewModel getBaseModel() {
    return getProxiedKeyList().getBaseModel();
  }

  @Override
  public int getValueIndex() {
    return getProxiedKeyList().getValueIndex();
  }

  @Override
  public int getKeyIndex() {
    return getProxiedKeyList().getKeyIndex();
  }

  @Override
  public int getValidIndex() {
    return getProxiedKeyList().getValidIndex();
  }

  @Override
  public AbstractSelector getValueSelector() {
    return getProxiedKeyList().getValueSelector();
  }

  @Override
  public AbstractSelector getValidSelector() {
    return getProxiedKeyList().getValidSelector();
  }

  @Override
  public Map<String, K> getValueMap() {
    return getProxiedKeyList().getValueMap();
  }

  private void initInBackground() throws ExecutionException, InterruptedException {
    class Loader implements Callable<Void> {
      @Override
      public Void call() {
        getProxiedKeyList().init();
        initialized = true;
        return null;
      }
    }
    final Future<Void> result = getBackgroundExecutorService().submit(new Loader());
    result.get();
  }

  private void reloadInBackground() throws ExecutionException, InterruptedException {
    class Reloader implements Callable<Void> {
      @Override
      public Void call() throws Exception {
        getProxiedKeyList().reload();
        return null;
      }
    }
    final Future<Void> result = getBackgroundExecutorService().submit(new Reloader());
    result.get();
  }

  private ExecutorService getBackgroundExecutorService() {
    // Looks up the executor on each call, so getViewContext must already return a usable context.
    return getViewContext().getInstance(ViewContextSupplier.class).getBackgroundExecutorService();
  }

  @Override
  public String toString() {
    // Calling toString creates the proxied keylist if it does not exist yet.
    return MoreObjects.toStringHelper(this).add("name", getProxiedKeyList().getKeylistName()).toString();
  }
}
