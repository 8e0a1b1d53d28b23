{"data": {"timestamp": "1",
 "birthday": ["Happy birthday! May all your wishes come true.", "Another year older, another year wiser."],
 "christmas": ["Merry Christmas and a happy new year!"],
 "thankyou": ["Thank you so much!", "Thanks for everything."]}}
