/*
 * Web pages of the app's web screens. The app loads index.html?page=<name>&platform=android&companyName=<logo>
 * and exposes window.Android (WebAppBridge):
 *   appSettingsRequest(key, id)         -> appSettingsReceived(value, id)
 *   sendRequest(serviceUrl, params, id) -> responseReceived(encodedBody, encodedError, id)
 *   changePage(id), changeSecureNumber(secureNumber),
 *   navigationSetTitle(title), navigationPutButton('back'), navigationRemoveButton('back')
 *                                       -> navigationActionPerformed(btnId) when the bar button is tapped
 * Encoded values are Base64 of the URL-encoded text.
 */
(function () {
  'use strict';

  var SERVICE = '/condor-server-ws/services/';
  var params = new URLSearchParams(window.location.search);
  var pageName = params.get('page') || '';
  var bridge = window.Android;
  var pending = {};
  var sequence = 0;
  var backHandler = null;

  function decode(text) {
    if (!text) {
      return '';
    }
    try {
      return decodeURIComponent(atob(text.replace(/\s/g, '')));
    } catch (e) {
      // A message the app sends without encoding (a request that could not be built).
      return text;
    }
  }

  function register(callback) {
    sequence += 1;
    var id = pageName + '-' + sequence;
    pending[id] = callback;
    return id;
  }

  function take(id) {
    var callback = pending[id];
    delete pending[id];
    return callback;
  }

  window.appSettingsReceived = function (value, id) {
    var callback = take(id);
    if (callback) {
      callback(value);
    }
  };

  window.responseReceived = function (encodedBody, encodedError, id) {
    var callback = take(id);
    if (!callback) {
      return;
    }
    var body = null;
    var text = decode(encodedBody);
    if (text) {
      try {
        body = JSON.parse(text);
      } catch (e) {
        body = null;
      }
    }
    callback(body, decode(encodedError));
  };

  window.navigationActionPerformed = function (btnId) {
    if (btnId === 'back' && backHandler) {
      backHandler();
    }
  };

  function appSetting(key, callback) {
    bridge.appSettingsRequest(key, register(callback));
  }

  function request(service, body, callback) {
    bridge.sendRequest(SERVICE + service, JSON.stringify(body), register(callback));
  }

  function $(id) {
    return document.getElementById(id);
  }

  function formatAmount(value) {
    var number = Number(value);
    return isNaN(number) ? '-' : number.toLocaleString('ja-JP');
  }

  function showStep(section, step) {
    var steps = section.querySelectorAll('.step');
    for (var i = 0; i < steps.length; i++) {
      steps[i].hidden = steps[i].getAttribute('data-step') !== step;
    }
  }

  // The bar's back button is shown only on a confirmation step and returns to the input step.
  function enterConfirm(section) {
    showStep(section, 'confirm');
    bridge.navigationPutButton('back');
    backHandler = function () {
      leaveConfirm(section, 'input');
    };
  }

  function leaveConfirm(section, step) {
    backHandler = null;
    bridge.navigationRemoveButton('back');
    showStep(section, step);
  }

  function wireChangePageLinks() {
    var links = document.querySelectorAll('[data-change-page]');
    for (var i = 0; i < links.length; i++) {
      links[i].addEventListener('click', function (event) {
        event.preventDefault();
        bridge.changePage(this.getAttribute('data-change-page'));
      });
    }
  }

  function loadWithdrawable(targetId) {
    request('accountReferenceService/getAccountInfo', {}, function (body, error) {
      var dto = body && body.accountMarginInfoDto;
      if (!error && dto) {
        $(targetId).textContent = formatAmount(dto.paymentPossibleAmount);
      }
    });
  }

  function readAmount(inputId, errorId) {
    var amount = $(inputId).value.trim();
    if (!/^[1-9][0-9]*$/.test(amount)) {
      $(errorId).textContent = '金額を正しく入力してください。';
      return null;
    }
    return amount;
  }

  function readSecure(inputId, errorId) {
    var secure = $(inputId).value;
    if (!/^[0-9]{4,8}$/.test(secure)) {
      $(errorId).textContent = '暗証番号は4桁から8桁の数字で入力してください。';
      return null;
    }
    return secure;
  }

  var pages = {
    withdraw: function (section) {
      bridge.navigationSetTitle('出金依頼');
      loadWithdrawable('withdraw-possible');
      appSetting('securePassword', function (value) {
        $('withdraw-secure').value = value;
      });
      var amount = null;
      var secure = null;
      $('withdraw-next').addEventListener('click', function () {
        $('withdraw-error').textContent = '';
        amount = readAmount('withdraw-amount', 'withdraw-error');
        secure = amount && readSecure('withdraw-secure', 'withdraw-error');
        if (amount && secure) {
          $('withdraw-confirm-amount').textContent = formatAmount(amount);
          enterConfirm(section);
        }
      });
      $('withdraw-execute').addEventListener('click', function () {
        request('paymentRequestService/request',
          {paymentRequestDto: {amount: amount, securePassword: secure}},
          function (body, error) {
            if (error) {
              leaveConfirm(section, 'input');
              $('withdraw-error').textContent = error;
              return;
            }
            leaveConfirm(section, 'done');
          });
      });
    },

    accountTransfer: function (section) {
      bridge.navigationSetTitle('口座間振替');
      // cfdAccountHoldStatus: 0 no CFD account, 1 account held, 2 application in progress.
      appSetting('cfdAccountHoldStatus', function (status) {
        if (status !== '1') {
          showStep(section, 'noaccount');
          return;
        }
        showStep(section, 'input');
        loadWithdrawable('transfer-possible');
        appSetting('securePassword', function (value) {
          $('transfer-secure').value = value;
        });
      });
      var amount = null;
      var secure = null;
      var direction = $('transfer-direction');
      $('transfer-next').addEventListener('click', function () {
        $('transfer-error').textContent = '';
        amount = readAmount('transfer-amount', 'transfer-error');
        secure = amount && readSecure('transfer-secure', 'transfer-error');
        if (amount && secure) {
          $('transfer-confirm-direction').textContent = direction.options[direction.selectedIndex].text;
          $('transfer-confirm-amount').textContent = formatAmount(amount);
          enterConfirm(section);
        }
      });
      $('transfer-execute').addEventListener('click', function () {
        request('accountTransferService/transfer',
          {accountTransferDto: {direction: direction.value, amount: amount, securePassword: secure}},
          function (body, error) {
            if (error) {
              leaveConfirm(section, 'input');
              $('transfer-error').textContent = error;
              return;
            }
            leaveConfirm(section, 'done');
          });
      });
    },

    securePassChange: function (section) {
      bridge.navigationSetTitle('暗証番号変更');
      $('secure-execute').addEventListener('click', function () {
        $('secure-error').textContent = '';
        var oldSecure = readSecure('secure-old', 'secure-error');
        var newSecure = oldSecure && readSecure('secure-new1', 'secure-error');
        if (!oldSecure || !newSecure) {
          return;
        }
        if (newSecure !== $('secure-new2').value) {
          $('secure-error').textContent = '新しい暗証番号と確認用の暗証番号が一致しません。';
          return;
        }
        request('passwordChangeService/updateSecurePassword',
          {passwordChangeDto: {securePasswordOld: oldSecure, securePasswordNew1: newSecure}},
          function (body, error) {
            if (error) {
              $('secure-error').textContent = error;
              return;
            }
            // The app keeps the new number where the user chose to save it.
            bridge.changeSecureNumber(newSecure);
            showStep(section, 'done');
          });
      });
    }
  };

  var section = document.getElementById('page-' + pageName);
  if (!bridge || !section || !pages.hasOwnProperty(pageName)) {
    return;
  }
  section.hidden = false;
  wireChangePageLinks();
  pages[pageName](section);
}());
