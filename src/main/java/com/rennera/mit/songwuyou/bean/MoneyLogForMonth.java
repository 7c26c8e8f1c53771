package com.rennera.mit.songwuyou.bean;

/**
 * One month of withdrawal records (elements of discountRecord/list): {monthDate, allMoney,
 * details:[MoneyDetail]}, the same shape as MoneyForMonth.
 */
public class MoneyLogForMonth extends MoneyForMonth {
}
