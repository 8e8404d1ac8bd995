/*
 * Turns a BoBaseException into the message used by the exception SPI. Each doAnalysis variant
 * casts its argument and returns that exception's message. The WithState variants pair the same
 * message with the fixed EXCEPTION_SPI_BO_BASE state code. getClassName names BoBaseException as
 * the type this service handles.
 */
package com.lc.ibps.base.bo.exception.spi;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.exception.BoBaseException;
import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;

import org.springframework.data.util.Pair;

public class SpiExceptionBoBaseException extends AbstractSpiExceptionService {


	@Override
	public String doAnalysis(Throwable throwable) {
		StringBuilder message = new StringBuilder();
		// The cast throws ClassCastException for any other throwable type, so only BoBaseException
		// instances and their subclasses may reach this method.
		BoBaseException _exception = (BoBaseException)throwable;
		message.append(_exception.getMessage());
		
		return message.toString();
	}

	@Override
	public String doAnalysis(Exception exception) {
		StringBuilder message = new StringBuilder();
		BoBaseException _exception = (BoBaseException)exception;
		message.append(_exception.getMessage());
		
		return message.toString();
	}

	@Override
	public String getClassName() {
		return BoBaseException.class.getName();
	}

	@Override
	public Pair<Integer, String> doAnalysisWithState(Exception exception) {
		StringBuilder message = new StringBuilder();
		BoBaseException _exception = (BoBaseException)exception;
		message.append(_exception.getMessage());
		
		// The code comes from StateEnum and not from the exception, so every BoBaseException
		// reports the same state whatever its message.
		return Pair.of(StateEnum.EXCEPTION_SPI_BO_BASE.getCode(), message.toString());
	}

	@Override
	public Pair<Integer, String> doAnalysisWithState(Throwable throwable) {
		StringBuilder message = new StringBuilder();
		BoBaseException _exception = (BoBaseException)throwable;
		message.append(_exception.getMessage());
		
		return Pair.of(StateEnum.EXCEPTION_SPI_BO_BASE.getCode(), message.toString());
	}
}
