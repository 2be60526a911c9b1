/*
 * Abstract serializable action. Each subclass performs its own effect and then calls nextAction's
 * execute with the same context, so a whole chain runs synchronously within one execute call.
 */
package hu.bridatia.M2MApp.model.action;

import android.content.Context;

import java.io.Serializable;

/**
 * Base of the actions a page runs. An action may be registered by its id, and runs nextAction
 * after itself where it has one.
 */
public abstract class MTWAction implements Serializable {

	private static final long serialVersionUID = -1822349217464958702L;

	private String id;

	/** the action run after this one */
	protected MTWAction nextAction;

	public abstract void execute(Context context);

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
