/*
 * Computes repayment figures for a loan paid either in level installments or in equal principal
 * parts. Each loan runs in two phases: elapsedMonths at rate, then the rest of termMonths at
 * rate2. The plain calculations produce monthlyPayment, secondPayment, principal and
 * totalRepayment. The two prepay calculations replay that plan month by month with one lump sum,
 * taking those results as their starting point, so they must follow the matching plain
 * calculation. Their results go to totalPaid, currentPayment, currentExtra, firstPhaseMonths and
 * endMonth.
 */
package com.aldatix.supercalc;

/**
 * 借入の月ごと計算
 * <p>
 * 月ごとの計算を行う。
 */
public class LoanSchedule {
	/**
	 * Inputs and outputs are public fields. The setup* methods fill the inputs and run a
	 * calculation, and the calc* methods zero their outputs first, so a false return leaves zeros.
	 * Each rate is applied once per month.
	 */
	public int prepayType;
	/**
	 * Total of all payments in the prepay simulation, lump sum included. It is package-private,
	 * like the four fields below.
	 */
	double totalPaid;
	/**
	 * Payment in effect at the end of the simulation's first phase. It differs from monthlyPayment
	 * only after a type 2 prepayment in that phase.
	 */
	double currentPayment;
	/**
	 * Second-phase payment in effect at the end. It is 0 when the loan was cleared in the first
	 * phase or no second phase exists.
	 */
	double currentExtra;
	/**
	 * Equals elapsedMonths, or the month the balance reached 0 if that happened earlier.
	 */
	long firstPhaseMonths;
	/**
	 * Month the balance was cleared, or termMonths when it was never cleared early.
	 */
	long endMonth;
	/**
	 * Left at 0 when elapsedMonths equals termMonths, since no second phase exists.
	 */
	public double secondPayment;

	{
		// Both prepay calculations return false while this is 0. Only type 2 behaves differently
		// from the other non-zero types.
		prepayType = 0;
	}

	/**
	 * 元利均等の月返済額の計算
	 * @param principal_ 借入額
	 * @param rate_ 年利
	 * @param months_ 返済総月
	 * @return 月返済額
	 */
	public double calcPayment(double principal_, double rate_, double months_) {
		// Annuity payment P·r·(1+r)^n / ((1+r)^n − 1). For example, P=1200, r=0.01, n=12 gives
		// about 106.62. r=0 divides 0 by 0, which is why callers reject rate <= 0.
		return (principal_ * rate_ * Math.pow(1.0 + rate_, months_)) / (Math.pow(1.0 + rate_, months_) - 1.0);
	}

	/**
	 * 元利均等の借入額残の計算
	 * @param principal_ 借入額
	 * @param payment_ 月返済
	 * @param rate_ 年利
	 * @param months_ 返済月
	 * @return 借入残
	 */
	public double calcBalance(double principal_, double payment_, double rate_, double months_) {
		// Balance left after n level payments. With n=0 it returns P. With P=1200, A=106.62,
		// r=0.01, n=12 it is about 0.
		return (payment_ - Math.pow(1.0 + rate_, months_) * (payment_ - principal_ * rate_)) / rate_;
	}

	public double principal;
	public long termMonths;
	public long elapsedMonths;
	public double rate;
	public double rate2;
	public double monthlyPayment;
	public double totalRepayment;
	/**
	 * Loan-wide month, counted from 1, in which prepayAmount is paid. A month beyond the term
	 * never matches, so the simulation then runs without a prepayment.
	 */
	public long prepayMonth;
	/**
	 * Whole currency units, since the field is a long. A value of 0 passes validation and runs the
	 * plan with no lump sum.
	 */
	public long prepayAmount;

	/**
	 * 借入を元利均等で借入れた場合の計算
	 * @retval true 計算OK
	 * @retval false パラメータエラー
	 */
	public boolean calcAnnuity() {
		long remainingMonths;
		double remainingAmount;

		monthlyPayment = 0.0;
		secondPayment = 0.0;
		totalRepayment = 0.0;
		do {
			if (principal <= 0.0) {
				break;
			}
			if (termMonths < 1) {
				break;
			}
			if (elapsedMonths < 0) {
				break;
			}
			// elapsedMonths may equal termMonths, which means a single phase.
			if (termMonths < elapsedMonths) {
				break;
			}
			if (rate <= 0.0) {
				break;
			}
			// rate2 is only required when a second phase exists. If elapsedMonths equals
			// termMonths, rate2 may be 0.
			if ((termMonths > elapsedMonths) && (rate2 <= 0.0)) {
				break;
			}
			remainingMonths = termMonths - elapsedMonths;

			// The first payment is sized for the whole term. The second phase re-amortizes the
			// balance left at elapsedMonths at rate2 over the remaining months.
			monthlyPayment = calcPayment(principal, rate, (double)termMonths);
			if (remainingMonths > 0) {
				remainingAmount = calcBalance(principal, monthlyPayment, rate, (double)elapsedMonths);
				// With P=1200, r=0.01, n=12 and 6 months elapsed, the payment is 106.62 and about
				// 617.90 is still owed. At rate2 0.02 over 6 months the second payment is about
				// 110.31, for a total of about 1301.58.
				secondPayment = calcPayment(remainingAmount, rate2, (double)remainingMonths);
			}
			// This is the sum of all payments, not only the interest. For example, 106.62 × 12 =
			// 1279.44 when there is no second phase.
			totalRepayment = monthlyPayment * (double)elapsedMonths + secondPayment * (double)remainingMonths;
			return true;
		} while (false);
		return false;
	}

	/**
	 * @param principal_ 借入額
	 * @param termMonths_ 総返済月
	 * @param elapsedMonths_ 支払い経過
	 * @param baseRate_ 当初金利
	 * @param extraRate_ その後の金利
	 * @return true 計算OK
	 * @return false パラメータエラー
	 */
	public boolean setupAnnuity(double principal_, long termMonths_, long elapsedMonths_, double baseRate_, double extraRate_) {
		this.principal = principal_;
		this.termMonths = termMonths_;
		this.elapsedMonths = elapsedMonths_;
		this.rate = baseRate_;
		this.rate2 = extraRate_;
		// The inputs stay stored even when validation fails.
		return calcAnnuity();
	}

	/**
	 * 割賦の現在価値
	 * @param payment 返済額
	 * @param rate 年利
	 * @param months 期間月数
	 * @return 現在価値
	 */
	public double presentValue(double payment, double rate, double months) {
		// Inverse of calcPayment: the amount that a run of level payments repays. For example,
		// 106.62 at 0.01 over 12 months gives about 1200.
		return payment * (Math.pow(1.0 + rate, months) - 1.0) / (rate * Math.pow(1.0 + rate, months));
	}

	/**
	 * 元金均等の場合の、第n月の返済額を求める
	 * @param paymentAmount 借入額
	 * @param rate 年利
	 * @param months 期間月数
	 * @param monthIndex 第n月
	 * @return 金額
	 */
	public double equalPrincipalPayment(double paymentAmount, double rate, double months, double monthIndex) {
		// Month k pays P/n of principal plus interest on the balance still owed, P·(n−k+1)/n. With
		// P=1200, r=0.01, n=12: k=1 gives 112 and k=12 gives 101.
		return paymentAmount * (1.0 + (months - monthIndex + 1.0) * rate) / months;
	}

	/**
	 * 借入を元金均等で借入れた場合の計算
	 * @retval true 計算OK
	 * @retval false パラメータエラー
	 */
	public boolean calcEqualPrincipal() {
		long remainingMonths;
		long monthIndex;

		monthlyPayment = 0.0;
		secondPayment = 0.0;
		totalRepayment = 0.0;

		do {
			if (termMonths < 1) {
				break;
			}
			if (elapsedMonths < 0) {
				break;
			}
			if (termMonths < elapsedMonths) {
				break;
			}
			if (rate <= 0.0) {
				break;
			}
			if ((termMonths > elapsedMonths) && (rate2 <= 0.0)) {
				break;
			}
			remainingMonths = termMonths - elapsedMonths;

			totalRepayment = 0.0;
			// monthlyPayment is the first, and largest, payment. The loop below adds months
			// 2..elapsedMonths.
			monthlyPayment = equalPrincipalPayment(principal, rate, termMonths, 1);
			// With elapsedMonths 0 the payment is still reported but not counted, because the
			// first phase is empty.
			if (elapsedMonths > 0) {
				totalRepayment += monthlyPayment;
			}
			// Summed over a full phase, the months give P + P·r·(n+1)/2. For P=1200, r=0.01, n=12
			// that is 1200 + 12·6.5 = 1278.
			for (monthIndex = 2; monthIndex <= elapsedMonths; monthIndex++) {
				totalRepayment += equalPrincipalPayment(principal, rate, termMonths, monthIndex);
			}
			if (remainingMonths > 0) {
				double remainingAmount;

				// The balance falls linearly, for example 1200 − 100·3 = 900 after 3 of 12 months.
				// The second phase restarts its own schedule on that amount.
				remainingAmount = remainingPrincipal(principal, termMonths, elapsedMonths);
				// Continuing the example at rate2 0.02, 900 over 9 months starts at 900·(1 +
				// 9·0.02)/9 = 118.
				secondPayment = equalPrincipalPayment(remainingAmount, rate2, remainingMonths, 1);
				totalRepayment += secondPayment;
				for (monthIndex = 2; monthIndex <= remainingMonths; monthIndex++) {
					totalRepayment += equalPrincipalPayment(remainingAmount, rate2, remainingMonths, monthIndex);
				}
			}
			return true;
		} while (false);
		return false;
	}

	/**
	 * @param principal_ 借入額
	 * @param termMonths_ 総返済月
	 * @param elapsedMonths_ 支払い経過
	 * @param baseRate_ 当初金利
	 * @param extraRate_ その後の金利
	 * @retval true 計算OK
	 * @retval false パラメータエラー
	 */
	public boolean setupEqualPrincipal(double principal_, long termMonths_, long elapsedMonths_, double baseRate_, double extraRate_) {
		this.principal = principal_;
		this.termMonths = termMonths_;
		this.elapsedMonths = elapsedMonths_;
		this.rate = baseRate_;
		this.rate2 = extraRate_;
		return calcEqualPrincipal();
	}

	/**
	 * 割賦の現在価値率
	 * @param payAmount 支払い額
	 * @param rate 年利
	 * @param term 満期月
	 * @return 現在価値
	 */
	public double presentValueFactor(double payAmount, double rate, double term) {
		// Same formula as presentValue; calcAnnuityFromPayment uses it for the full term.
		return payAmount * (Math.pow(1.0 + rate, term) - 1.0) / (rate * Math.pow(1.0 + rate, term));
	}

	/**
	 * 元利均等で月返済額から借入額を求める計算
	 * @retval true 計算OK
	 * @retval false パラメータエラー
	 */
	public boolean calcAnnuityFromPayment() {
		long remainingMonths;
		double remainingAmount;

		principal = 0.0;
		totalRepayment = 0.0;
		secondPayment = 0.0;
		do {
			if (termMonths < 1) {
				break;
			}
			if (elapsedMonths < 0) {
				break;
			}
			if (termMonths < elapsedMonths) {
				break;
			}
			if (rate <= 0.0) {
				break;
			}
			if ((termMonths > elapsedMonths) && (rate2 <= 0.0)) {
				break;
			}
			remainingMonths = termMonths - elapsedMonths;

			// This inverts calcPayment. The (long) cast drops fractions, so 1199.99 becomes 1199.
			principal = (long)presentValueFactor(monthlyPayment, rate, (double)termMonths);
			if (remainingMonths > 0) {
				// The second-phase balance is the value of the remaining level payments at the
				// first rate, also truncated.
				remainingAmount = (long)presentValue(monthlyPayment, rate, (double)remainingMonths);
				// The present value of the remaining level payments equals the balance after
				// elapsedMonths. So this matches calcAnnuity's second phase apart from the
				// truncation.
				secondPayment = calcPayment(remainingAmount, rate2, (double)remainingMonths);
			}
			// Same total as calcAnnuity: each phase's level payment times its number of months.
			totalRepayment = monthlyPayment * (double)elapsedMonths + secondPayment * (double)remainingMonths;
			return true;
		} while (false);
		return false;
	}

	/**
	 * @param monthlyPayment_ 月返済額
	 * @param termMonths_ 総返済月
	 * @param elapsedMonths_ 支払い経過
	 * @param baseRate_ 当初金利
	 * @param extraRate_ その後の金利
	 * @retval true 計算OK
	 * @retval false パラメータエラー
	 */
	public boolean setupAnnuityFromPayment(double monthlyPayment_, long termMonths_, long elapsedMonths_, double baseRate_, double extraRate_) {
		this.monthlyPayment = monthlyPayment_;
		this.termMonths = termMonths_;
		this.elapsedMonths = elapsedMonths_;
		this.rate = baseRate_;
		this.rate2 = extraRate_;
		return calcAnnuityFromPayment();
	}

	/**
	 * 元金均等での第n月の借入残を求める
	 * @param borrowing 借入額
	 * @param termMonths 総返済月
	 * @param elapsedMonths 支払いした経過月
	 * @return 借入残
	 */
	public double remainingPrincipal(double borrowing, double termMonths, double elapsedMonths) {
		// Falls linearly with elapsedMonths, and elapsedMonths equal to termMonths gives 0.
		return borrowing - (borrowing / termMonths) * elapsedMonths;
	}

	/**
	 * 元金均等で初回返済額から借入額を求める計算
	 * @retval true 計算OK
	 * @retval false パラメータエラー
	 */
	public boolean calcEqualPrincipalFromPayment() {
		long remainingMonths;
		long monthIndex;

		principal = 0.0;
		totalRepayment = 0.0;
		secondPayment = 0.0;

		do {
			if (termMonths < 1) {
				break;
			}
			if (elapsedMonths < 0) {
				break;
			}
			if (termMonths < elapsedMonths) {
				break;
			}
			remainingMonths = termMonths - elapsedMonths;

			totalRepayment = 0.0;
			// This inverts equalPrincipalPayment at k=1. A first payment of 112 with r=0.01 and n=12 gives
			// 112·12/1.12 = 1200.
			principal = (long)principalFromFirstPayment(monthlyPayment, rate, (double)termMonths);

			// Months 1..elapsedMonths are charged at rate on the truncated principal. With
			// elapsedMonths 0 the loop does not run.
			for (monthIndex = 1; monthIndex <= elapsedMonths; monthIndex++) {
				totalRepayment += equalPrincipalPayment(principal, rate, termMonths, monthIndex);
			}
			if (remainingMonths > 0) {
				// Unlike calcEqualPrincipal, the second phase keeps the original principal and
				// term. Only the rate changes, and month numbering continues from elapsedMonths+1.
				secondPayment = equalPrincipalPayment(principal, rate2, termMonths, elapsedMonths + 1);
				totalRepayment += secondPayment;
				for (monthIndex = elapsedMonths + 2; monthIndex <= termMonths; monthIndex++) {
					totalRepayment += equalPrincipalPayment(principal, rate2, termMonths, monthIndex);
				}
			}
			return true;
		} while (false);
		return false;
	}

	/**
	 * @param monthlyPayment_ 月返済額
	 * @param termMonths_ 総返済月
	 * @param elapsedMonths_ 支払い経過
	 * @param baseRate_ 当初金利
	 * @param extraRate_ その後の金利
	 * @retval true 計算OK
	 * @retval false パラメータエラー
	 */
	public boolean setupEqualPrincipalFromPayment(double monthlyPayment_, long termMonths_, long elapsedMonths_, double baseRate_, double extraRate_) {
		this.monthlyPayment = monthlyPayment_;
		this.termMonths = termMonths_;
		this.elapsedMonths = elapsedMonths_;
		this.rate = baseRate_;
		this.rate2 = extraRate_;
		return calcEqualPrincipalFromPayment();
	}

	/**
	 * 元金均等の初回返済額から借入額を求める
	 * @param paymentAmount 初回返済額
	 * @param rate 年利
	 * @param months 期間
	 * @return 借入額
	 */
	public double principalFromFirstPayment(double paymentAmount, double rate, double months) {
		// The balance owed in month 1 is the whole principal, hence the 1 + rate·months divisor.
		return (paymentAmount * months) / (1.0 + rate * months);
	}

	/**
	 * 一時返済を含めた元利均等の支払総額の計算
	 * @retval true 計算OK
	 * @retval false パラメータエラー
	 */
	public boolean calcAnnuityPrepay() {
		// This relies on monthlyPayment, secondPayment, principal and totalRepayment left by an
		// earlier annuity calculation. prepayType must be non-zero and prepayMonth >= 1.
		long suePaid;
		long suKt;
		double suKo;

		totalPaid = 0.0;
		currentPayment = 0.0;
		currentExtra = 0.0;
		firstPhaseMonths = 0;
		endMonth = 0;

		do {
			if (prepayType == 0) {
				break;
			}
			if (prepayAmount < 0) {
				break;
			}
			if (termMonths < elapsedMonths) {
				break;
			}
			if (prepayMonth < 1) {
				break;
			}

			totalPaid = 0.0;
			currentPayment = monthlyPayment;
			currentExtra = secondPayment;
			firstPhaseMonths = elapsedMonths;
			endMonth = termMonths;
			// suKt is the length of the second phase, and suKo is the balance still owed, starting
			// from the whole principal.
			suKt = termMonths - elapsedMonths;
			suKo = principal;
			firstPhase:
			for (suePaid = 1; suePaid <= elapsedMonths; suePaid++) {
				double sueFee;
				double sueRepay;

				totalPaid += currentPayment;
				sueFee = suKo * rate;
				sueRepay = currentPayment - sueFee;
				suKo = suKo - sueRepay;
				if (suKo <= 0.0) {
					// The balance has gone negative, so adding it removes the overpaid part. For
					// example, a balance of −30 lowers the total by 30.
					totalPaid += suKo;
					// Clearing the loan here ends the first phase early. Since suKo is 0, the
					// second phase is skipped and endMonth becomes this month.
					firstPhaseMonths = suePaid;
					suKo = 0.0;
					break;
				}
				// The do-while(false) blocks only give break a place to jump to, skipping the rest
				// of the month's prepayment handling.
				do {
					if (prepayType == 0) {
						break;
					}
					// prepayMonth counts from the loan start, and the lump sum is paid in that
					// single month.
					if (prepayMonth == suePaid) {
						// The lump sum is applied after that month's regular payment has already
						// reduced the balance.
						suKo = suKo - prepayAmount;
						totalPaid += prepayAmount;
						if (suKo <= 0.0) {
							totalPaid += suKo;
							firstPhaseMonths = suePaid;
							suKo = 0.0;
							break firstPhase;
						}
						do {
							// Type 2 keeps the end month and recomputes the payment on the reduced
							// balance. Other types keep the payment, so the loan ends sooner.
							if (prepayType != 2) {
								break;
							}
							// In the last first-phase month no recompute is needed, because the
							// second phase derives its own payment below.
							if (suePaid == elapsedMonths) {
								break;
							}

							long sue2;

							sue2 = endMonth - suePaid;
							// sue2 counts the months after this one up to endMonth. With 600 owed,
							// 6 months left and rate 0.01, the new payment is about 103.53.
							currentPayment = calcPayment(suKo, rate, (double)sue2);
						} while (false);
					}
				} while (false);
			}
			// Skipped when there is no second phase or nothing is owed. In that case currentExtra
			// and suKt are set to 0.
			if ((suKt > 0) && (suKo > 0.0)) {
				// After a type 2 prepayment in the first phase, the second-phase payment is re-derived
				// from the balance actually left.
				if ((prepayMonth <= elapsedMonths) && (prepayType == 2)) {
					currentExtra = calcPayment(suKo, rate2, (double)suKt);
				}
				secondPhase:
				for (suePaid = 1; suePaid <= suKt; suePaid++) {
					double sueNFee;
					double sueRepay;

					// Same monthly step as the first phase, using rate2 and currentExtra.
					totalPaid += currentExtra;
					sueNFee = suKo * rate2;
					sueRepay = currentExtra - sueNFee;
					suKo = suKo - sueRepay;
					if (suKo <= 0.0) {
						totalPaid += suKo;
						suKo = 0.0;
						suKt = suePaid;
						break;
					}
					do {
						if (prepayType == 0) {
							break;
						}
						// The second-phase month is shifted by firstPhaseMonths to compare against
						// the loan-wide prepayMonth.
						if (prepayMonth == (firstPhaseMonths + suePaid)) {
							// Counted in loan-wide months, so a prepayMonth of 8 with
							// firstPhaseMonths 6 falls in second-phase month 2.
							suKo = suKo - prepayAmount;
							totalPaid += prepayAmount;
							if (suKo <= 0.0) {
								totalPaid += suKo;
								suKo = 0.0;
								suKt = suePaid;
								break secondPhase;
							}
							do {
								if (prepayType != 2) {
									break;
								}

								long sue2;

								// Months left in the second phase after this one.
								sue2 = suKt - suePaid;
								currentExtra = calcPayment(suKo, rate2, sue2);
							} while (false);
						}
					} while (false);
				}
			} else {
				// 後半期間なし
				currentExtra = 0.0;
				suKt = 0;
			}

			// endMonth becomes the month the balance was actually cleared.
			endMonth = firstPhaseMonths + suKt;
			if (suKo > 0.0) {
				// Any balance still owed is added as a final payment.
				totalPaid += suKo;
			}
			// The result is capped at the total from the preceding calculation, so a prepayment never
			// reports more than paying without one.
			if (totalPaid > totalRepayment) {
				totalPaid = totalRepayment;
			}
			return true;
		} while (false);
		return false;
	}

	/**
	 * 一時返済を含めた元金均等の支払総額の計算
	 * @retval true 計算OK
	 * @retval false パラメータエラー
	 */
	public boolean calcEqualPrincipalPrepay() {
		double sueFee;
		double sueRepay;
		long suePaid;
		long suKt;
		double suKo;

		totalPaid = 0.0;
		currentPayment = 0.0;
		currentExtra = 0.0;
		firstPhaseMonths = 0;
		endMonth = 0;

		do {
			if (prepayType == 0) {
				break;
			}
			if (prepayAmount < 0) {
				break;
			}
			if (termMonths < elapsedMonths) {
				break;
			}
			if (prepayMonth < 1) {
				break;
			}

			totalPaid = 0.0;
			currentPayment = monthlyPayment;
			currentExtra = secondPayment;
			firstPhaseMonths = elapsedMonths;
			endMonth = termMonths;
			// The fixed principal part is the first payment minus the first month's interest. For
			// example, 112 − 1200·0.01 = 100.
			sueRepay = currentPayment - (principal * rate);
			suKt = termMonths - elapsedMonths;
			suKo = principal;
			firstPhase:
			for (suePaid = 1; suePaid <= firstPhaseMonths; suePaid++) {
				double sueKup;

				sueFee = suKo * rate;
				sueKup = sueFee + sueRepay;
				totalPaid += sueKup;
				suKo = suKo - sueRepay;
				if (suKo <= 0.0) {
					totalPaid += suKo;
					firstPhaseMonths = suePaid;
					suKo = 0.0;
					break;
				}
				do {
					if (prepayType == 0) {
						break;
					}
					if (prepayMonth == suePaid) {
						suKo = suKo - prepayAmount;
						totalPaid += prepayAmount;
						if (suKo <= 0.0) {
							totalPaid += suKo;
							firstPhaseMonths = suePaid;
							suKo = 0.0;
							break firstPhase;
						}
						do {
							if (prepayType != 2) {
								break;
							}
							if (suePaid == elapsedMonths) {
								break;
							}

							long sue2;

							// With 500 owed after a month 7 prepayment and endMonth 12, sue2 is 5.
							// The part becomes 100, and the next payment at 0.01 is 105.
							sue2 = endMonth - suePaid;
							// Type 2 spreads the reduced balance evenly over the months left to
							// endMonth; currentPayment reports the next month's payment.
							sueRepay = suKo / sue2;
							currentPayment = suKo * rate + sueRepay;
						} while (false);
					}
				} while (false);
			}
			if ((suKt > 0) && (suKo > 0.0)) {
				sueFee = suKo * rate2;
				// By default the second-phase principal part comes from secondPayment minus its
				// first month's interest.
				sueRepay = currentExtra - sueFee;
				if ((prepayMonth <= firstPhaseMonths) && (prepayType == 2)) {
					// After a type 2 prepayment in the first phase, the balance is spread over the
					// second phase. currentExtra then reports its first payment.
					sueRepay = suKo / suKt;
					currentExtra = sueFee + sueRepay;
				}
				secondPhase:
				for (suePaid = 1; suePaid <= suKt; suePaid++) {
					double sueNFee;
					double sueKup;

					sueNFee = suKo * rate2;
					sueKup = sueNFee + sueRepay;
					totalPaid += sueKup;
					// The fixed part lowers the balance by sueRepay each month. Once a prepayment
					// has reduced the balance, the loan ends early unless type 2 re-spreads it.
					suKo = suKo - sueRepay;
					if (suKo <= 0.0) {
						totalPaid += suKo;
						suKo = 0.0;
						suKt = suePaid;
						break;
					}
					do {
						if (prepayType == 0) {
							break;
						}
						if (prepayMonth == (firstPhaseMonths + suePaid)) {
							suKo = suKo - prepayAmount;
							totalPaid += prepayAmount;
							if (suKo <= 0.0) {
								totalPaid += suKo;
								suKo = 0.0;
								suKt = suePaid;
								break secondPhase;
							}
							do {
								if (prepayType != 2) {
									break;
								}

								long sue2;

								sue2 = suKt - suePaid;
								// Type 2 re-spreads the balance over the second-phase months after
								// this one, and currentExtra reports the next month's payment.
								sueRepay = suKo / sue2;
								currentExtra = suKo * rate2 + sueRepay;
							} while (false);
						}
					} while (false);
				}
			} else {
				// 後半期間なし
				currentExtra = 0.0;
				suKt = 0;
			}

			// Same end-month and capping rules as calcAnnuityPrepay.
			endMonth = firstPhaseMonths + suKt;
			if (suKo > 0.0) {
				totalPaid += suKo;
			}
			if (totalPaid > totalRepayment) {
				totalPaid = totalRepayment;
			}
			return true;
		} while (false);
		return false;
	}
}
