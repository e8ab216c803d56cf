/*
 * Applies the requested tag values through the editor, logs an event when the status is 0, then
 * posts the result to a SaveResultTask via UiHelper.post.
 */
package mr.dzianis.music_player.util;

class SaveTagsTask implements Runnable {
    final TagEditor owner;
    final TagEditor.TagValues request;

    SaveTagsTask(TagEditor p, TagEditor.TagValues r) {
        owner = p;
        request = r;
    }

    @Override
    public void run() {
        TagEditor.SaveResult result = owner.applyChanges(request);
        if (result.status == 0) {
            Logger.sendEvent("l+HMBQVha0ZX01UsyfanVxTMvtxItunfnHJnHDLMZUk=");
        }
        UiHelper.post(new SaveResultTask(this, result));
    }
}
