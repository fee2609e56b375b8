/*
 * Runs a list through a chain of mapping steps on a background executor and hands the final list
 * to a consumer. from creates the root node, and each flatMap stores its mapper on the current
 * node and links a new child. subscribe on the last node walks up to the root, then maps node by
 * node, writing each result list into the next node's items. Executors are copied to a child at
 * flatMap time, and the ones on the node where subscribe is called run the work.
 */
package vng.com.gtsdk.core.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ItemProcessor<I>
{
    private Executor subscribeOn, observeOn;
    private List<I> items;
    private ItemProcessor<?> parent;
    private ItemProcessor<?> child;
    private Mapper<I, ?> mapper;
    private List transformList;

    public interface Mapper<I, O>
    {
        O map(I value) throws Exception;
    }

    public ItemProcessor(List<I> items)
    {
        // Each new node builds its own cached thread pool; observeOn defaults to running the
        // callback inline on the worker thread.
        this.subscribeOn = Executors.newCachedThreadPool();
        this.observeOn = Runnable::run;
        this.items = items;
    }

    public static <T> ItemProcessor<T> from(List<T> items)
    {
        return new ItemProcessor<>(items);
    }

    public ItemProcessor<I> subscribeOn(Executor subscribeOn)
    {
        this.subscribeOn = subscribeOn;
        return this;
    }

    public ItemProcessor<I> observeOn(Executor observeOn)
    {
        this.observeOn = observeOn;
        return this;
    }

    /**
     * Calling flatMap twice on the same node replaces its mapper and child, which cuts off the
     * earlier branch.
     */
    public <O> ItemProcessor<O> flatMap(Mapper<I, O> mapper)
    {
        this.mapper = mapper;
        ItemProcessor<O> child = new ItemProcessor<>(new ArrayList<>());
        this.child = child;
        child.subscribeOn = subscribeOn;
        child.observeOn = observeOn;
        child.parent = this;
        return child;
    }

    public <O> void  subscribe(ItemConsumer<O> handler)
    {
        ItemProcessor<?> parent = findParent();
        subscribeOn.execute(() -> {
            try
            {
                this.transformList = transform(parent);
                observeOn.execute(() -> handler.onCompleted(transformList));
            }
            catch (Exception e)
            {
                observeOn.execute(() -> handler.onFailure(e));
            }
        });
    }

    /**
     * Items are mapped in order, and the first exception from any mapper aborts the chain and goes
     * to onFailure. For [1,2] with x->x*10 and then x->x+1, the child gets [10,20] and the
     * grandchild gets [11,21], which is returned because that node has no mapper.
     */
    private List transform(ItemProcessor param) throws Exception
    {
        if(param.mapper != null) {
            List list = new ArrayList();
            for(int index = 0; index < param.items.size(); index++){
                list.add(param.mapper.map(param.items.get(index)));
            }

            ItemProcessor child = param.child;
            // Intermediate nodes' items are overwritten on every run, so two concurrent subscribes
            // on the same chain share these lists.
            child.items = list;
            return transform(child);
        } else return param.items;
    }

    ItemProcessor<?> findParent()
    {
        if(this.parent != null) return this.parent.findParent();
        else return this;
    }


    public interface ItemConsumer<O>
    {
        void onCompleted(List<O> values);
        void onFailure(Exception e);
    }
}
