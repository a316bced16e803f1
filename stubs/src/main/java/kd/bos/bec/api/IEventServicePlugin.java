// Stand-in for the host platform's business event center: an event handler plug-in.
package kd.bos.bec.api;

import kd.bos.bec.model.KDBizEvent;

public interface IEventServicePlugin {

    Object handleEvent(KDBizEvent event);
}
