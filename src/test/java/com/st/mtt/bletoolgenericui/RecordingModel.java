package com.st.mtt.bletoolgenericui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * The GUI model of the tests: keeps, in order, every value, value map and error that the Model
 * posts to the GUI.
 */
class RecordingModel implements ModelAbstract {

    /** One post: a value (value), a value map (values) or an error (value = its origin). */
    record Post(Enum<?> id, String value, Map<enumSetValue, String> values) {
    }

    private final LinkedList<Post> posts = new LinkedList<>();

    private synchronized void add(Post post) {
        posts.add(post);
        notifyAll();
    }

    @Override
    public void setValue(enumSetValue id, String value) {
        add(new Post(id, value, null));
    }

    @Override
    public void setValues(enumSetValue id, Map<enumSetValue, String> values) {
        add(new Post(id, null, new HashMap<>(values)));
    }

    @Override
    public void setModel(ModelAbstract model) {
    }

    @Override
    public void setError(enumErrId id, String origin, String info) {
        add(new Post(id, origin, null));
    }

    /** Takes the oldest post under id, waiting up to 10 s for one. */
    synchronized Post next(Enum<?> id) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            for (Iterator<Post> it = posts.iterator(); it.hasNext();) {
                Post post = it.next();
                if (post.id() == id) {
                    it.remove();
                    return post;
                }
            }
            long left = end - System.currentTimeMillis();
            assertTrue(left > 0, "nothing posted under " + id);
            wait(left);
        }
    }

    /** Takes the oldest post under id, null when there is none yet. */
    synchronized Post poll(Enum<?> id) {
        for (Iterator<Post> it = posts.iterator(); it.hasNext();) {
            Post post = it.next();
            if (post.id() == id) {
                it.remove();
                return post;
            }
        }
        return null;
    }

    String nextValue(Enum<?> id) throws InterruptedException {
        return next(id).value();
    }

    /** Takes the posts under id up to the one with this value. */
    void expect(Enum<?> id, String value) throws InterruptedException {
        while (!value.equals(nextValue(id))) {
            // an earlier post under the same id
        }
    }

    synchronized void clear() {
        posts.clear();
    }
}
