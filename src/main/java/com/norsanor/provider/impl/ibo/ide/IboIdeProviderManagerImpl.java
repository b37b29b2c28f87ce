package com.norsanor.provider.impl.ibo.ide;

import com.norsanor.ibo.ide.provider.message.IboIdeMessageServiceProviderImpl;
import com.norsanor.ibo.ide.services.utils.UtilsServiceProviderImpl;
import com.norsanor.provider.help.impl.ibo.IboHelpServiceProviderImpl;
import com.norsanor.provider.impl.ibo.IboProviderManagerImpl;

public class IboIdeProviderManagerImpl extends IboProviderManagerImpl {

	/**
	 * Runs the inherited default registrations first, then adds the IDE message, utility and
	 * help providers.
	 */
	protected void initDefaultServicesIDE() {
		super.initDefaultServicesIDE();
		registerProvider(new IboIdeMessageServiceProviderImpl());
		registerProvider(new UtilsServiceProviderImpl());
		registerProvider(new IboHelpServiceProviderImpl());
	}

}
